/*
 * Loads a Typeface for a FontRequest synchronously. It checks a small LRU memory cache first,
 * otherwise fetches font info from the font provider and builds the typeface, mapping every
 * failure to a FontRequestCallback reason code. Results come back as a FontResult, which
 * ReplyPoster turns into either a typeface callback or an error callback. loadFont blocks until
 * the provider has answered and the typeface is built.
 */
package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

public final class FontLoader {

    public final static ThreadPoolExecutor executor;

    static {
        ThreadPoolExecutor e = new ThreadPoolExecutor(0, 1,
                10000, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                java.util.concurrent.Executors.defaultThreadFactory());
        e.allowCoreThreadTimeOut(true);
        executor = e;
    }

    public final static Object workLock = new Object();
    public final static SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingReplies = new SimpleArrayMap<>();
    /**
     * LruCache counts each entry as one by default, so at most 16 typefaces stay cached and the
     * least recently used one is evicted first.
     */
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    /**
     * Holds either a typeface with status STATUS_OK, or a null typeface with a failure code;
     * ReplyPoster tells the two apart by status alone.
     */
    public static final class FontResult {
        public final Typeface typeface;
        public final int status;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            status = FontsContractCompat.FontFamilyResult.STATUS_OK;
        }

        public FontResult(int statusCode) {
            typeface = null;
            status = statusCode;
        }
    }

    /**
     * Cache lookups use only the key, so on a hit neither request nor style is consulted.
     */
    public static FontResult loadFont(final String key, final Context context, final FontRequest request, final int style) {
        // Check if we have a hit on the memory cache
        Typeface cachedTypeface = typefaceCache.get(key);
        if (cachedTypeface != null) {
            return new FontResult(cachedTypeface);
        }

        FontsContractCompat.FontFamilyResult res;
        // Try to get the font families from the ContentProvider
        try {
            res = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }

        // Default for any provider status not matched below, so an unknown status becomes a load
        // error.
        int resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;

        final FontsContractCompat.FontInfo[] fonts = res.getFonts();
        switch (res.getStatusCode()) {
            case FontsContractCompat.FontFamilyResult.STATUS_OK: {
                if (fonts == null || fonts.length == 0) {
                    resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
                    break;
                }
                resultCode = FontsContractCompat.FontFamilyResult.STATUS_OK;
                for (FontsContractCompat.FontInfo font : fonts) {
                    // The first font row with a non-OK result decides the outcome: result codes
                    // [0, 3] give 3, while [0, -1] give FAIL_REASON_FONT_LOAD_ERROR because
                    // negative codes are not passed through.
                    if (font.getResultCode() != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        int errorCode = font.getResultCode();
                        if (errorCode < 0) {
                            resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                        } else {
                            resultCode = errorCode;
                        }
                        break;
                    }
                }
                break;
            }
            case FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES: {
                resultCode = FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
                break;
            }
        }
        // Reaches the typeface step only when the provider reported success and every font row was
        // OK.
        if (resultCode != FontsContractCompat.FontFamilyResult.STATUS_OK) return new FontResult(resultCode);

        // We have the full set of fonts.  Load them into a Typeface
        Typeface loadedTypeface = TypefaceCompat.createFromFontInfo(context, null, fonts, style);
        // A null typeface from createFromFontInfo is reported as a load error and nothing is
        // cached, so a later call fetches again.
        if (loadedTypeface != null) {
            // Cache the loaded typeface under its key.
            typefaceCache.put(key, loadedTypeface);
            return new FontResult(loadedTypeface);
        }
        return new FontResult(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }
}
