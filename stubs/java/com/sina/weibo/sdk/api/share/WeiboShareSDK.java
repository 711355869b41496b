/*
 * Stand-in for the Weibo 3.x SDK (a share service, not rebuilt; not served here). With no Weibo client on
 * this host, a share request is accepted and answered as the client would: an Intent back to the sending
 * activity carrying the result, which handleWeiboResponse hands to the activity's handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = true;
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!registered) {
                    return false;
                }
                Intent answer = new Intent(activity, activity.getClass());
                answer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                answer.putExtra(EXTRA_ERR_CODE, 0);
                answer.putExtra(EXTRA_TRANSACTION, request.transaction);
                activity.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
