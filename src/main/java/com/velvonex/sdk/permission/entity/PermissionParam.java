package com.velvonex.sdk.permission.entity;

/**
 * One permission to ask for. A necessary one that is denied shows its denied text and is asked
 * again.
 */
public class PermissionParam {
    private String permission;
    private String deniedText;
    private boolean necessary;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDeniedText() {
        return deniedText;
    }

    public void setDeniedText(String deniedText) {
        this.deniedText = deniedText;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }
}
