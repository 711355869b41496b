/* Stand-in for the Weibo 3.x SDK (a sign-in service; not served here): an open-API request's listener. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
