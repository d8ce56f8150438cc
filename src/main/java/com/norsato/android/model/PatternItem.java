/*
 * Names one pattern by exactly one source: each constructor sets its own field and leaves the
 * other at 0 or null, so resId == 0 tells the two kinds apart.
 */
package com.norsato.android.model;

/**
 * One entry of the pattern panel: a bundled drawable or an image file on storage.
 */
public class PatternItem {
    /** The drawable id, or 0 for a stored file. */
    public final int resId;
    /** The file path, or null for a bundled drawable. */
    public final String path;

    public PatternItem(int resId) {
        this.resId = resId;
        this.path = null;
    }

    public PatternItem(String path) {
        this.resId = 0;
        this.path = path;
    }
}
