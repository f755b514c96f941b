/*
 * Holds one purchase. The game fills it through setters, and other code reads the product, price,
 * server, zone, role, extension and order fields back through getters. toString is the one member
 * that reads every field, so it serves as the log form of a whole order.
 */
package com.mirorix.sj.bean;

/**
 * One purchase as the game describes it; SJPay adds the platform's order id and extension.
 */
public class PayParams {

    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Kept as a float, so amounts carry binary rounding. toString prints it in Float's default
     * form: a price of 6 appears as "6.0".
     */
    private float price;
    /**
     * ratio, buyNum and coinNum have setters but no getters in this class, so toString is the only
     * code here that reads them. An unset one reads as 0.
     */
    private int ratio;
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String zoneId;
    /**
     * accountId, roleLevel, vip and guildID also have only setters. Unset strings print as the
     * word null in toString.
     */
    private String accountId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private String guildID;
    private String extension;
    private String orderID;
    private String sj_extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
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

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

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

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setGuildID(String guildID) {
        this.guildID = guildID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setSj_extension(String sj_extension) {
        this.sj_extension = sj_extension;
    }

    @Override
    public String toString() {
        // orderID comes first, so log lines for one order can be found by its id. Null fields
        // print as null. No value is escaped, so a value holding commas or braces can blur the
        // field boundaries in the output.
        return "PayParams{orderID=" + orderID
                + ", productId=" + productId
                + ", productName=" + productName
                + ", productDesc=" + productDesc
                + ", price=" + price
                + ", ratio=" + ratio
                + ", buyNum=" + buyNum
                + ", coinNum=" + coinNum
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", zoneId=" + zoneId
                + ", accountId=" + accountId
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", vip=" + vip
                + ", guildID=" + guildID
                + ", extension=" + extension
                + ", sj_extension=" + sj_extension + "}";
    }
}
