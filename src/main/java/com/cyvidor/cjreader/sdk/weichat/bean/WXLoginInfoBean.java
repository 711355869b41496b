/*
 * Receives whichever WeChat OAuth reply Gson parses; each reply fills only its own fields, and a
 * non-null errcode marks an error or check result.
 */
package com.cyvidor.cjreader.sdk.weichat.bean;

/**
 * 微信登录JavaBean
 */
public class WXLoginInfoBean {
    public String unionid;//用户统一标识。针对一个微信开放平台帐号下的应用，同一用户的unionid是唯一的
    public String access_token;//接口调用凭证
    public int expires_in;//access_token接口调用凭证超时时间，单位（秒）
    public String refresh_token;//用户刷新access_token
    public String openid;//授权用户唯一标识
    public String scope;//用户授权的作用域，使用逗号（,）分隔
    public String errcode;//特有字段,"errcode":0
    public String nickname;//用户昵称
    public String headimgurl;//用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
}
