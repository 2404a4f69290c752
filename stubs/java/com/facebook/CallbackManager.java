/**
 * Stand-in for the Facebook SDK's CallbackManager (not the real library). Every Facebook screen
 * here (login, share, game request) is started for result with a request code,
 * under which a callback is registered here; the activity hands the result to onActivityResult:
 * - resultCode RESULT_OK with an Intent: onSuccess with what the screen's result extras carry;
 * - otherwise, an Intent with the extra EXTRA_ERROR ("error_message"): onError with that text;
 * - otherwise: onCancel.
 * A later registration under the same request code replaces the earlier one.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error_message";

    /** Reads a screen's successful result Intent. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback,
                                          ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    /** Returns false when nothing is registered under the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(reader.read(data));
            } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onCancel();
            }
        }
    }
}
