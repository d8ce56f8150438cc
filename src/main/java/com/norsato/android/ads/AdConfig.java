/*
 * Reads the banner and interstitial ad unit ids from string resources through the given context,
 * each time it is called.
 */
package com.norsato.android.ads;

import android.content.Context;

import beauty.plus.soda.beauty.camera.R;

/** The ad unit ids, kept in the resources. */
public class AdConfig {
    public static String getBannerAdUnitId(Context context) {
        return context.getString(R.string.banner_ad_unit_id);
    }

    public static String getInterstitialAdUnitId(Context context) {
        return context.getString(R.string.interstitial_ad_unit_id);
    }
}
