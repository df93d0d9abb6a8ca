/*
 * Reads the screen's width and height in pixels from the context's current display metrics, with
 * no conversion to density-independent units.
 */
package com.draletra.ads;

import android.content.Context;

/** Screen size in pixels. */
public class Dips {

    public static int screenWidthAsIntPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeightAsIntPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
