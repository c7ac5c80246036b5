/*
 * Sets up app-wide services at process start: it opens an EventStore, initializes Fresco, and
 * starts Umeng analytics and Bugly crash reporting only when the stored "agree_terms" preference
 * is present and not "0". initCrashReporting is public and reads or writes preferences through
 * eventStore, so it must run only after onCreate has assigned that field.
 */
package cn.sollelor.bigdays;

import android.app.Application;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import app.daydb.EventStore;

import java.util.UUID;

import util.AppInfo;

import app.analytics.AnalyticsTracker;

public class MyApplication extends Application {

    public EventStore eventStore;
    public AnalyticsTracker wechatHandler;
    public String deviceId;


    @Override
    public final void onCreate() {
        super.onCreate();
        eventStore = new EventStore(this, 2);

        Fresco.initialize(this);

        //如果用户同意了隐私协议，初始化友盟统计和云端崩溃采集
        String userAgreeStatus = eventStore.dbHelper.getPreference("agree_terms");
        if (userAgreeStatus != null && !userAgreeStatus.equals("0")) {
            initCrashReporting();
        }
    }

    public final void initCrashReporting() {

        String UMAPPKEY = "YOUR_UMENG_APP_KEY", UMCHANNEL = "def";
        UMConfigure.preInit(this, UMAPPKEY, UMCHANNEL);
        UMConfigure.init(this, UMAPPKEY, UMCHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        // deviceId is set only when this callback runs, so code reading it earlier sees null.
        UMConfigure.getOaid(this, result -> {
            deviceId = result;
        });

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String uuid = eventStore.dbHelper.getPreference("deviceID");
        // A missing or empty stored ID is replaced by a random UUID and saved, so later launches
        // report the same ID to Bugly.
        if (uuid == null || uuid.equals("")) {
            //生成新的uuid
            uuid = UUID.randomUUID().toString();
            eventStore.dbHelper.setPreference("deviceID", uuid);
        }
        strategy.setDeviceID(uuid);
        // An empty brand or model becomes "unknown"; for example, brand "" and model "X1" give
        // "unknown X1".
        String deviceModel = (Build.BRAND.equals("") ? "unknown" : Build.BRAND) + " "
                + (Build.MODEL.equals("") ? "unknown" : Build.MODEL);
        strategy.setDeviceModel(deviceModel);
        strategy.setAppPackageName("cn.sollelor.bigdays");
        strategy.setAppVersion(AppInfo.getVersionName(this));
        strategy.setAppReportDelay(3000);

        // The same false flag marks this as a non-development device and disables debug mode in
        // initCrashReport.
        boolean isDebug = false;
        CrashReport.setIsDevelopmentDevice(this, isDebug);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);
    }
}
