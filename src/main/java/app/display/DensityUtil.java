/*
 * Converts dp to pixels using the display's density factor.
 */
package app.display;

import android.content.Context;

/** Screen density conversions. */
public final class DensityUtil {
    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds the result: 10 dp at density 2.75 is 27.5, which
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
