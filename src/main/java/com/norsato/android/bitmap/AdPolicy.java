// Stand-in for the billing service (no store is reachable here): nothing has been bought, so the
// app is never ad-free. Only a test's own call changes that.
package com.norsato.android.bitmap;

import android.content.Context;

public class AdPolicy {
    /**
     * Package-private and false by default; isAdFree ignores its context and only returns this
     * field.
     */
    static boolean adFree;

    public static boolean isAdFree(Context context) {
        return adFree;
    }
}
