package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import p.f_2;
import p.h;

public final class FontLoader {

    public final static ThreadPoolExecutor executor;

    static {
        ThreadPoolExecutor e = new ThreadPoolExecutor(0, 1,
                10000, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new FontThreadFactory());
        e.allowCoreThreadTimeOut(true);
        executor = e;
    }

    public final static Object workLock = new Object();
    public final static h<String, ArrayList<i0.a_2<FontResult>>> pendingRepliesLocks = new h<>();
    public static final f_2<String, Typeface> typefaceCache = new f_2<>(16);

    public static final class FontResult {
        public final Typeface typeface;
        public final int status;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            status = 0;
        }

        public FontResult(int statusCode) {
            typeface = null;
            status = statusCode;
        }
    }

    public static FontResult loadFont(final String key, final Context context, final FontRequest request, final int style) {
        // Check if we have a hit on the memory cache
        Typeface cachedTypeface = typefaceCache.a(key);
        if (cachedTypeface != null) {
            return new FontResult(cachedTypeface);
        }

        FontFamilyResult res;
        // Try to get the font families from the ContentProvider
        try {
            res = FontProvider.fetchFonts(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }

        int resultCode = -3;

        final FontEntry[] fonts = res.fonts;
        switch (res.statusCode) {
            case 0: {
                if (fonts == null || fonts.length == 0) {
                    resultCode = 1;
                    break;
                }
                resultCode = 0;
                for (FontEntry font : fonts) {
                    if (font.resultCode != 0) {
                        int errorCode = font.resultCode;
                        if (errorCode < 0) {
                            resultCode = -3;
                        } else {
                            resultCode = errorCode;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                resultCode = -2;
                break;
            }
        }
        if (resultCode != 0) return new FontResult(resultCode);

        // We have the full set of fonts.  Load them into a Typeface
        Typeface loadedTypeface = c0.d.a.b(context, fonts, style);
        if (loadedTypeface != null) {
            // Cache the loaded typeface under its key.
            typefaceCache.b(key, loadedTypeface);
            return new FontResult(loadedTypeface);
        }
        return new FontResult(-3);
    }
}
