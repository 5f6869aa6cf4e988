/*
 * Mutable holder for one payment, filled by the game and read by the union. The game sets price,
 * description, order id and role fields. The server* fields and flagMsg mirror the pay_data,
 * order_id, ext and flag_msg answers that PayResponse exposes. PayRequestBuilder.request takes
 * these values as separate arguments.
 */
package com.obvadex.union.api;

public class PayInfo {
    /**
     * The example game sets 6 here together with the text "60 gems", which travels separately as
     * price_unit_desc.
     */
    private int price;
    private String priceUnitDesc;
    private String orderId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String ext1;
    private String serverPayData;
    /**
     * serverOrderId and serverExt have setters here but no getters.
     */
    private String serverOrderId;
    private String serverExt;
    private String flagMsg;

    public int getPrice() {
        return price;
    }

    /** In cents. */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceUnitDesc() {
        return priceUnitDesc;
    }

    public void setPriceUnitDesc(String priceUnitDesc) {
        this.priceUnitDesc = priceUnitDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public void setServerExt(String serverExt) {
        this.serverExt = serverExt;
    }

    public String getFlagMsg() {
        return flagMsg;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }

    @Override
    public String toString() {
        // Leaves out serverPayData, serverExt and flagMsg, and prints unset strings as 'null'
        // inside the quotes; for example, price 6 with nothing else set starts "PayInfo{price=6,
        // priceUnitDesc='null'".
        return "PayInfo{price=" + price + ", priceUnitDesc='" + priceUnitDesc + "', orderId='" + orderId
                + "', serverId='" + serverId + "', roleId='" + roleId + "', roleName='" + roleName
                + "', ext1='" + ext1 + "', serverOrderId='" + serverOrderId + "'}";
    }
}
