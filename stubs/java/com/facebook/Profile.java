/**
 * Stand-in for the Facebook SDK's Profile (not the real library): the signed-in Facebook user's id
 * and name, set by a login result (see com.facebook.login.LoginManager).
 */
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
