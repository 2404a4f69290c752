/*
 * Carries one account row between the database helpers and the login code as plain fields with
 * getters and setters. Most fields are object types and may be null. The two bind flags are
 * primitive booleans, so they default to false and are never null. Each bind flag has two setter
 * names that write the same field, so a reply using either name fills it. Serializable also covers
 * the Date field.
 */
package com.velvonex.sdk.database.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A logged-in account as stored in the "account" table. userType stays null until a login has
 * set it (0 official, 1 guest, 2 Google, 3 Facebook).
 */
public class Account implements Serializable {

    /**
     * uid is what saveAccountObservable replaces rows by; when it is empty, userIdentification
     * takes that role.
     */
    private String uid;
    private String tempToken;
    private String nickName;
    private String userName;
    private String email;
    private String openId;
    /**
     * Integer rather than int so that "not set" (null) can be told apart from type 0 (official); a
     * freshly made Account has null here.
     */
    private Integer userType;
    private String userFrom;
    private String userIdentification;
    private Date createTime;
    private boolean isBindGoogle;
    private boolean isBindFacebook;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public String getUserIdentification() {
        return userIdentification;
    }

    public void setUserIdentification(String userIdentification) {
        this.userIdentification = userIdentification;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean getIsBindGoogle() {
        return isBindGoogle;
    }

    public void setIsBindGoogle(boolean isBindGoogle) {
        this.isBindGoogle = isBindGoogle;
    }

    /**
     * Same flag as setIsBindGoogle (the login replies use this name).
     */
    public void setBindGoogle(boolean bindGoogle) {
        this.isBindGoogle = bindGoogle;
    }

    public boolean getIsBindFacebook() {
        return isBindFacebook;
    }

    public void setIsBindFacebook(boolean isBindFacebook) {
        this.isBindFacebook = isBindFacebook;
    }

    /**
     * Same flag as setIsBindFacebook.
     */
    public void setBindFacebook(boolean bindFacebook) {
        this.isBindFacebook = bindFacebook;
    }

    /**
     * For logs, so the temp token is left out.
     */
    @Override
    public String toString() {
        // A null userType or createTime prints as "null"; the bind flags always print as true or
        // false.
        return "Account{uid=" + uid + ", nickName=" + nickName + ", userName=" + userName
                + ", openId=" + openId + ", userType=" + userType + ", userFrom=" + userFrom
                + ", userIdentification=" + userIdentification + ", createTime=" + createTime
                + ", isBindGoogle=" + isBindGoogle + ", isBindFacebook=" + isBindFacebook + "}";
    }
}
