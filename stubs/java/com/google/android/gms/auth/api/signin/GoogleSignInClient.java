/** Stand-in for Google Play services' GoogleSignInClient (not the real library); see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedInAccount(null);
        return Task.forResult(null);
    }

    /** Succeeds only while an account is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null) {
            return Task.forException(new IllegalStateException("Sign in required"));
        }
        return Task.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignInApi.ACTION_SIGN_IN);
    }
}
