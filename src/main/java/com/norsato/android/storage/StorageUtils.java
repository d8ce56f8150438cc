/*
 * Builds a storage path by appending the directory string resource to the external storage root,
 * with no separator added.
 */
package com.norsato.android.storage;

import android.content.Context;
import android.os.Environment;

import beauty.plus.soda.beauty.camera.R;

public class StorageUtils {
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
    }
}
