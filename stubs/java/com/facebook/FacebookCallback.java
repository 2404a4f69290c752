/**
 * Stand-in for the Facebook SDK's FacebookCallback (not the real library): the answer of a
 * Facebook screen, delivered by CallbackManager.onActivityResult.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
