/**
 * Stand-in for Google Play services' GoogleSignIn (not the real library). It keeps the signed-in
 * account process-wide (private static): a successful sign-in result sets it
 * (GoogleSignInApi.getSignInResultFromIntent), GoogleSignInClient.signOut clears it.
 * requestPermissions starts the permission screen (GoogleSignInApi.ACTION_REQUEST_PERMISSIONS) from
 * a headless fragment, as the real library's in-app sign-in hub does, so that the screen's result
 * is seen here: an OK result carries the account and its granted scopes like a sign-in result and
 * becomes the signed-in account; then the result is handed on unchanged to the activity's
 * onActivityResult under the caller's request code.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Scope;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.scopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        Set<String> asked = new LinkedHashSet<>(account.scopes);
        for (Scope scope : scopes) {
            asked.add(scope.getScopeUri());
        }
        Intent intent = new Intent(GoogleSignInApi.ACTION_REQUEST_PERMISSIONS)
                .putExtra(GoogleSignInApi.EXTRA_ID, account.getId())
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, account.getEmail())
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, account.getDisplayName())
                .putExtra(GoogleSignInApi.EXTRA_SCOPES, asked.toArray(new String[0]));
        PermissionFragment fragment = new PermissionFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "gms_permissions").commitNowAllowingStateLoss();
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Receives the permission screen's result, applies it and hands it on to the activity. */
    public static class PermissionFragment extends Fragment {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            try {
                // Activity.onActivityResult is protected; the real hub's result reaches it directly.
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
