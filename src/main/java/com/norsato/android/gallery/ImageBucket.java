/*
 * Collects one MediaStore bucket as GalleryFragment reads rows: three parallel per-image lists,
 * plus the lazily built GalleryItems.
 */
package com.norsato.android.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore album: its rows' ids, orientations and paths in the same order, and the
 * GalleryItems built from them.
 */
public class ImageBucket {
    int bucketId;
    String displayName;
    /**
     * The id of the bucket's first row in the query's newest-first order.
     */
    long coverId;
    List<Long> itemIds = new ArrayList<>();
    List<Integer> orientations = new ArrayList<>();
    List<String> dataPaths = new ArrayList<>();
    /**
     * Null until the album is first opened in the picker.
     */
    List<GalleryItem> items;
}
