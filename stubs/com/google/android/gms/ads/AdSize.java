// Stand-in for the ad service's banner size (no ad service is reachable here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The full-width banner, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The banner's height in pixels on this screen. */
    public int getHeightInPixels(Context context) {
        // Always 50 dp here; the library's smart banner height varies with screen height.
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
