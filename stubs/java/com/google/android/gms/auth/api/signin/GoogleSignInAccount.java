/** Stand-in for Google Play services' GoogleSignInAccount (not the real library): the account a screen's result carried. */
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    /** Granted scope URIs. */
    final Set<String> scopes;

    GoogleSignInAccount(String id, String email, String displayName, Set<String> scopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.scopes = scopes;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
