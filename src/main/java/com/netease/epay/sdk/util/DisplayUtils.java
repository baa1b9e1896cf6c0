/*
 * Converts dp to pixels rounding to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.netease.epay.sdk.util;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
