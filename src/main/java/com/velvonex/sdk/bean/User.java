package com.velvonex.sdk.bean;

/**
 * The game server's login answer: the uid and the access token (kept as sessionId).
 */
public class User {

    private String uid;
    private String sessionId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * For logs, so the session token is left out.
     */
    @Override
    public String toString() {
        return "User{uid=" + uid + "}";
    }
}
