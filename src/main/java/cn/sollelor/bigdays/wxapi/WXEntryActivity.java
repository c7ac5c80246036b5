/*
 * Short-lived entry screen for WeChat callbacks: each intent, whether at creation or on reuse, is
 * passed to the SDK, which calls onReq or onResp, and both of those finish the screen. The handler
 * is read from MyApplication at reply time.
 */
package cn.sollelor.bigdays.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.analytics.AnalyticsTracker;
import cn.sollelor.bigdays.MyApplication;

/**
 * WeChat opens this screen with its reply; the reply goes to whoever set MyApplication.wechatHandler
 * before sending the request (the login screen or the profile's WeChat binding).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent returns false for an intent the SDK cannot handle, and the screen then
        // closes with no callback.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AnalyticsTracker handler = ((MyApplication) getApplication()).wechatHandler;
        // With no handler set, the reply is dropped, but the screen still finishes.
        if (handler != null) {
            handler.onResp(resp);
        }
        finish();
    }
}
