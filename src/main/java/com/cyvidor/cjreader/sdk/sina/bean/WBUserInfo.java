package com.cyvidor.cjreader.sdk.sina.bean;

/**
 * 新浪微博接口
 */
public class WBUserInfo {
    //用户名
    public String name;
    //用户头像
    public String profile_image_url;
}
