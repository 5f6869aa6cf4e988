/*
 * Plain holder of order fields that SY277SDK.pay copies into its request map; amount is sent as
 * String.valueOf of the float.
 */
package com.sy277.sdk.model;

public class PayParams {
    public String username;
    public String token;
    public String serverid;
    public String servername;
    public String role_id;
    public String role_name;
    public String product_name;
    public String out_trade_no;
    public String extendsinfo;
    public float amount;
}
