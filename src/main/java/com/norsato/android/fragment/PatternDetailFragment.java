/*
 * Resolves the storage folder of pattern packs and orders such folders.
 */
package com.norsato.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.norsato.android.storage.StorageUtils;

import java.io.File;
import java.util.Arrays;

public class PatternDetailFragment extends Fragment {
    /** The folder of a stored pattern pack; an empty name gives the folder that holds them all. */
    public static File getPatternDir(Context context, String name) {
        // The folder is <storage path>/patterns/<name>, built on StorageUtils.getStoragePath.
        return new File(StorageUtils.getStoragePath(context) + File.separator + "patterns", name);
    }

    /** Puts the pattern pack folders in name order. */
    public static void sortPatternDirs(File[] dirs) {
        // File compares by its path string, so the order is lexicographic and case-sensitive on
        // Android's file system.
        Arrays.sort(dirs);
    }
}
