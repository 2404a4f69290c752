/*
 * Holds the identity of one game role and its server as text fields. Each field is set on its own
 * with no checks, so any may be null. Every field must be a serializable type, or serializing a
 * PayInfo that holds a role fails.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * The game role a payment or an event belongs to. Serializable because PayInfo carries it
 * through an Intent.
 */
public class RoleInfo implements Serializable {

    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * serverId and serverName are kept apart, and nothing here ties one to the other.
     */
    private String serverId;
    private String serverName;
    private String vipLevel;
    private String partyName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * Readable summary; AppsFlyer receives the object itself as an event value.
     */
    @Override
    public String toString() {
        // Concatenation turns a null field into the text "null", so an unset role prints as
        // RoleInfo{roleId=null, ...}.
        return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", vipLevel=" + vipLevel
                + ", partyName=" + partyName + "}";
    }
}
