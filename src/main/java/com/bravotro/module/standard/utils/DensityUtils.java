/*
 * Converts dp to pixels, either with the application context from RdsContext or with a given
 * context.
 */
package com.bravotro.module.standard.utils;

import android.content.Context;

import com.bravotro.common.core.RdsContext;

public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp to px with the application's display density.
     */
    public static int dip2px(float dp) {
        return dip2px(RdsContext.getContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        // Delegates the arithmetic to CustomDialog.dip2px.
        return CustomDialog.dip2px(context, dp);
    }
}
