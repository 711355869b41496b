/* Stand-in for the Weibo 3.x SDK (a share service; not served here): who receives a share's answer. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
