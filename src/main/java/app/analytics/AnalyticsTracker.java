/*
 * IndexedObserver implements this; only its kind 1 acts on the reply, and other kinds ignore it.
 */
package app.analytics;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives the WeChat reply that WXEntryActivity hands to MyApplication.wechatHandler. */
public interface AnalyticsTracker {
    void onResp(BaseResp resp);
}
