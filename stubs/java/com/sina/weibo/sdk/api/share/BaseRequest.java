/* Stand-in for the Weibo 3.x SDK (a share service; not served here): a request to the Weibo client. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
