package cn.sollelor.bigdays;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.nativecode.NativeCodeInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import pipeline.ImagePipelineManager;
import pipeline.PipelineConfig;

import app.daydb.EventStore;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

import drawee.FrescoControllerProvider;
import drawee.FrescoState;

import trace.TraceUtil;

import util.AppInfo;

import analytics.AnalyticsTracker;

import delegate.SystemLoaderDelegate;

import loader.NativeLibLoader;

import nativecode.NativeCodeFlags;

import storage.PrefsStore;

/**
 * Application entry point: opens the event store and sets up Fresco on every start, but starts
 * analytics and crash reporting only once the user has agreed to the terms.
 */
public class MyApplication extends Application {

    public EventStore eventStore;
    public AnalyticsTracker analytics;
    public String deviceId;


    @Override
    public final void onCreate() {
        super.onCreate();
        eventStore = new EventStore(this, 2);

        // Fresco setup: native code, image pipeline and drawee controller supplier
        TraceUtil.mark();
        // A repeated initialization only logs a warning; the setup below still runs every time.
        if (FrescoState.initialized) {
            Log.println(Log.WARN, "unknown:".concat(FrescoState.class.getSimpleName()),
                    "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!");
        } else {
            FrescoState.initialized = true;
        }
        NativeCodeFlags.enabled = true;
        if (!NativeLibLoader.isInitialized()) {
            TraceUtil.mark();
            try {
                // Native code is loaded by reflection through NativeCodeInitializer.init(Context);
                // if that method is missing, inaccessible or throws, a system loader delegate is
                // installed instead.
                NativeCodeInitializer.class.getMethod("init", Context.class).invoke(null, this);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                NativeLibLoader.init(new SystemLoaderDelegate(13));
            } finally {
                TraceUtil.mark();
            }
        }
        Context applicationContext = getApplicationContext();
        // Holding the ImagePipelineManager class monitor makes building and installing the
        // configuration one step for any other code that locks the same class.
        synchronized (ImagePipelineManager.class) {
            TraceUtil.mark();
            PipelineConfig.Builder configBuilder = new PipelineConfig.Builder(applicationContext);
            ImagePipelineManager.initialize(new PipelineConfig(configBuilder));
            TraceUtil.mark();
        }
        TraceUtil.mark();
        // One provider instance is shared by SimpleDraweeView.h and
        // FrescoState.controllerSupplier.
        SimpleDraweeView.h = FrescoState.controllerSupplier = new FrescoControllerProvider(applicationContext);
        TraceUtil.mark();
        TraceUtil.mark();

        //如果用户同意了隐私协议，初始化友盟统计和云端崩溃采集
        String userAgreeStatus = PrefsStore.getString("agree_terms");
        // A missing value or "0" means not agreed; any other stored value counts as agreement.
        if (userAgreeStatus != null && !userAgreeStatus.equals("0")) {
            initCrashReporting();
        }
    }

    /**
     * onCreate calls this only after the agreement check passes.
     */
    public final void initCrashReporting() {

        String UMAPPKEY = "YOUR_UMENG_APP_KEY", UMCHANNEL = "def";
        UMConfigure.preInit(this, UMAPPKEY, UMCHANNEL);
        UMConfigure.init(this, UMAPPKEY, UMCHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        // deviceId is set only when this callback runs, so it can still be null right after this
        // call.
        UMConfigure.getOaid(this, result -> {
            deviceId = result;
        });

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String uuid = PrefsStore.getString("deviceID");
        // The ID is created once and persisted, so reports from the same install share it; null or
        // empty means none is stored yet.
        if (uuid == null || uuid.equals("")) {
            //生成新的uuid
            uuid = UUID.randomUUID().toString();
            PrefsStore.putString("deviceID", uuid);
        }
        strategy.setDeviceID(uuid);
        // Empty parts become "unknown", so an empty brand with model "X1" gives "unknown X1".
        String deviceModel = (Build.BRAND.equals("") ? "unknown" : Build.BRAND) + " "
                + (Build.MODEL.equals("") ? "unknown" : Build.MODEL);
        strategy.setDeviceModel(deviceModel);
        strategy.setAppPackageName("cn.sollelor.bigdays");
        strategy.setAppVersion(AppInfo.getVersionName(this));
        strategy.setAppReportDelay(3000);

        // The same flag marks this device as a non-development device and turns off debug mode for
        // the crash report SDK.
        boolean isDebug = false;
        CrashReport.setIsDevelopmentDevice(this, isDebug);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug, strategy);
    }
}
