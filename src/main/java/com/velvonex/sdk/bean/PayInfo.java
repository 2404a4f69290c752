/*
 * Holds one purchase as plain fields that are set one by one and never checked, so any of them may
 * be null. Price and quantity values are strings and are stored exactly as the caller passes them.
 * The role that pays is linked through roleInfo. Being Serializable, the whole object, role
 * included, is copied when it crosses to the pay screen.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * One purchase as the game asks for it. Serializable because it is the "action_params" extra of
 * the web pay screen.
 */
public class PayInfo implements Serializable {

    private String productDescribe;
    private String velvonexProductId;
    private String productName;
    private String orderId;
    private String productId;
    private String rate;
    private String notifyUrl;
    /**
     * amount, count and rate are kept as text; nothing here parses them, so "1.99" and "" are
     * stored alike and any number check is the caller's.
     */
    private String amount;
    private String count;
    private String currencyCode;
    /**
     * Serialized along with this object, so RoleInfo must stay Serializable for the Intent extra
     * to work.
     */
    private RoleInfo roleInfo;
    /**
     * The pay handler's platform code, set once a handler is chosen.
     */
    private int platform;
    private String velvonexOrderId;

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public String getVelvonexProductId() {
        return velvonexProductId;
    }

    public void setVelvonexProductId(String velvonexProductId) {
        this.velvonexProductId = velvonexProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }
}
