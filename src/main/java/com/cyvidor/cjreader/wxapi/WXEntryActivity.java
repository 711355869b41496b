/*
 * Receives WeChat callbacks as an intent, whether at launch or while the activity is already
 * running, and passes each one to the shared API for dispatch to onReq or onResp. Only sign-in
 * responses become an EventBus event. Each callback finishes the activity, and so does an intent
 * the API does not handle.
 */
package com.cyvidor.cjreader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.weichat.WXLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * WeChat's answer to the app's requests. A sign-in answer becomes the event the login screen waits
 * for: "WXLoginSuccess" with the authorization code, "WXLoginCancel" or "WXLoginError".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback rather than the one that
        // first started the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        new WXLoginManager(this, null); // creates and registers the shared API when there is none
        // When the API does not recognize the intent, neither callback runs, so the activity
        // closes here instead of staying open.
        if (!AppData.mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBean event = new EventBean();
            // Only the success case sets eventStr1, to the authorization code; the cancel and
            // error events do not set it.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                event.event = "WXLoginSuccess";
                event.eventStr1 = ((SendAuth.Resp) resp).code;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                event.event = "WXLoginCancel";
            } else {
                event.event = "WXLoginError";
            }
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
