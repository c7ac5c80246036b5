// Stand-in for Umeng's analytics SDK set-up class (the SDK is not served by any registry here).
// It holds only the members the app calls. No analytics service is rebuilt: init records its
// arguments and sends nothing; getOaid answers with no id, as on a device without an OAID provider.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** The app key given to the last preInit or init; null before either. */
    public static String appKey;
    public static boolean initialized;

    /** Receives the device's OAID, or null when it has none. */
    public interface OaidListener {
        void onGetOaid(String oaid);
    }

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        initialized = true;
    }

    public static void getOaid(Context context, OaidListener listener) {
        listener.onGetOaid(null);
    }
}
