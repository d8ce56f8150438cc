/*
 * Passes StickerFactory's categories and drawable table straight through; StickerCatalog keeps
 * nothing between calls.
 */
package com.norsato.android.sticker;

import android.content.Context;

import com.norsato.android.stickerlibrary.Sticker;

/**
 * The sticker categories that come before the picker's fixed ones: StickerFactory's built-in
 * categories. Entry i of getDynamicNavItems and row i of getDynamicStickerGroups are the same
 * category.
 */
public class StickerCatalog {

    public static Sticker[] getDynamicNavItems(Context context) {
        return StickerFactory.createCategories(context);
    }

    public static int[][] getDynamicStickerGroups() {
        return StickerFactory.getStickerDrawables();
    }
}
