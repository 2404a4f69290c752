/**
 * Stand-in for Google Play services' GoogleSignInApi (not the real library). No services app is
 * assumed: the sign-in screen (Intent action ACTION_SIGN_IN) and the permission screen (action
 * ACTION_REQUEST_PERMISSIONS) are whatever answers those Intents; their result Intent carries
 * the account as extras:
 *   EXTRA_ID           String   the account id; a result without it is a failed sign-in
 *   EXTRA_EMAIL        String
 *   EXTRA_DISPLAY_NAME String
 *   EXTRA_SCOPES       String[] granted scope URIs (Scope.getScopeUri(), e.g. Games.SCOPE_GAMES_LITE)
 * The permission request Intent carries the same extras (the account, with its scopes plus the ones
 * asked for), so a screen that grants everything can answer with the request's extras.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String ACTION_REQUEST_PERMISSIONS = "com.google.android.gms.auth.REQUEST_PERMISSIONS";
    public static final String EXTRA_ID = "com.google.android.gms.auth.extra.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.extra.SCOPES";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Success makes the carried account the signed-in one (GoogleSignIn.getLastSignedInAccount). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                new LinkedHashSet<>(scopes == null ? Arrays.<String>asList() : Arrays.asList(scopes)));
        GoogleSignIn.setSignedInAccount(account);
        return new GoogleSignInResult(account);
    }
}
