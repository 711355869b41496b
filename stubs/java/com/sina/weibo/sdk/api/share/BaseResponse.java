/* Stand-in for the Weibo 3.x SDK (a share service; not served here): the client's answer (0 ok, 1 cancel, 2 error). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;
}
