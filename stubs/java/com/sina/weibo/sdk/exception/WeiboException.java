/* Stand-in for the Weibo 3.x SDK (a sign-in service; not served here): its error. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
