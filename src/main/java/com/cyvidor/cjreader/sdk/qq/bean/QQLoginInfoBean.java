/*
 * Gson target for the QQ user-info reply. initUserData reads only nickname and figureurl_qq_2, the
 * larger QQ avatar. The remaining fields are parsed onto the object but not read by initUserData.
 */
package com.cyvidor.cjreader.sdk.qq.bean;

public class QQLoginInfoBean {
    public int ret;
    public String msg;
    public int is_lost;
    public String nickname;
    public String gender;
    public String province;
    public String city;
    public String level;
    public String is_yellow_vip;
    public String is_yellow_year_vip;
    public String yellow_vip_level;
    public String vip;
    public String figureurl;
// 30*30大小的头像url
    public String figureurl_1;
// 50*50大小的头像url
    public String figureurl_2;
// 100*100大小的头像url
    public String figureurl_qq_1;
// 40*40大小的QQ头像URL。注意：不保证figureurl_qq_1和figureurl_qq_2必然返回，仅在用户拥有QQ头像的情况下返回。
    public String figureurl_qq_2;
// 100*100大小的QQ头像URL。注意：不保证figureurl_qq_1和figureurl_qq_2必然返回，仅在用户拥有QQ头像的情况下返回。
}
