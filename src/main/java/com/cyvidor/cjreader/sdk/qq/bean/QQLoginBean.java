/*
 * Gson target for the JSON object QQ returns on authorization. initOpenid reads openid,
 * access_token and the int expires_in from it.
 */
package com.cyvidor.cjreader.sdk.qq.bean;

public class QQLoginBean {
    public int ret;
    public String openid;
    //openid
    public String access_token;
// access_token
    public String pay_token;
// Q点支付Token
    public String pf;
    public String pfkey;
    public String msg;
    public int login_cost;
    public int query_authority_cost;
    public int authority_cost;
    public int expires_in;
}
