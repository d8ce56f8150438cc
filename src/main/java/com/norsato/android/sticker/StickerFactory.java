/*
 * Builds the built-in sticker catalogue. createCategories returns eight category entries, and
 * getStickerDrawables returns the drawable resources of each category's stickers. The two arrays
 * are parallel, with row i of the drawable table belonging to the category at index i. Adding,
 * removing or reordering a category therefore needs a matching change in both methods.
 */
package com.norsato.android.sticker;

import android.content.Context;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.stickerlibrary.Sticker;

public class StickerFactory {

    /**
     * Each entry gets a localized name, a list icon and a number from 112 to 119, rising by one
     * with the index, and is flagged built-in. The array has a fixed size of 8, so a new category
     * needs a larger array and an extra row in getStickerDrawables at the same index.
     */
    public static Sticker[] createCategories(Context context) {
        Sticker[] stickers = new Sticker[8];
        // Index 0 pairs with row 0 of getStickerDrawables, the four eyelid stickers.
        stickers[0] = new Sticker(context.getString(R.string.sticker_navigation_name_list_eyelid),
                R.drawable.list_sticker_eyelid,112);
        stickers[0].setBuiltIn(true);
        // Index 1 pairs with row 1, the thirteen eyeline stickers.
        stickers[1] = new Sticker(context.getString(R.string.sticker_navigation_name_list_eyeline),
                R.drawable.list_sticker_eyeline,113);
        stickers[1].setBuiltIn(true);

        // Index 2 pairs with row 2, the 49 butterfly crown stickers, the longest row.
        stickers[2] = new Sticker(context.getString(R.string.sticker_navigation_name_list_butterfly_crown),
                R.drawable.list_sticker_butterfly_crown,114);
        stickers[2].setBuiltIn(true);

        // Index 3 pairs with row 3, the eleven eyebrow stickers.
        stickers[3] = new Sticker(context.getString(R.string.sticker_navigation_name_list_eyebrow),
                R.drawable.list_sticker_eyebrow,115);
        stickers[3].setBuiltIn(true);

        // Index 4 pairs with row 4, the 21 memory stickers.
        stickers[4] = new Sticker(context.getString(R.string.sticker_navigation_name_list_memory),
                R.drawable.list_sticker_memory,116);
        stickers[4].setBuiltIn(true);
        // Index 5 pairs with row 5, the 17 eyeslplash stickers.
        stickers[5] = new Sticker(context.getString(R.string.sticker_navigation_name_list_eyeslplash),
                R.drawable.list_sticker_eyeslplash,117);
        stickers[5].setBuiltIn(true);

        // Index 6 pairs with row 6, the four earring stickers.
        stickers[6] = new Sticker(context.getString(R.string.sticker_navigation_name_list_earring),
                R.drawable.list_sticker_earring,118);
        stickers[6].setBuiltIn(true);
        // Index 7 pairs with row 7, the 28 heart crown stickers.
        stickers[7] = new Sticker(context.getString(R.string.sticker_navigation_name_list_heart_crown),
                R.drawable.list_sticker_heart_crown,119);
        stickers[7].setBuiltIn(true);

        // A new array of new Sticker objects is built on each call, so a caller that changes the
        // returned entries does not affect later calls.
        return stickers;
    }

    /**
     * Returns a jagged table of resource ids, one row per category in createCategories order. The
     * rows differ in length: 4, 13, 49, 11, 21, 17, 4 and 28 entries, 147 in total. Within a row
     * the ids follow the numeric order of the resource names, so index j holds sticker number j +
     * 1; for example, row 2, index 9 is butterfly crown 010. A fresh table is built on each call.
     */
    public static int[][] getStickerDrawables() {
        // Rows must stay aligned with createCategories: a row inserted here without a matching
        // category there shifts every later category onto the wrong stickers.
        return new int[][]{{R.drawable.sticker_eyelid_001, R.drawable.sticker_eyelid_002,
                R.drawable.sticker_eyelid_003, R.drawable.sticker_eyelid_004}, {R.drawable.sticker_eyeline_001,
                R.drawable.sticker_eyeline_002, R.drawable.sticker_eyeline_003,
                R.drawable.sticker_eyeline_004, R.drawable.sticker_eyeline_005,
                R.drawable.sticker_eyeline_006, R.drawable.sticker_eyeline_007,
                R.drawable.sticker_eyeline_008, R.drawable.sticker_eyeline_009,
                R.drawable.sticker_eyeline_010, R.drawable.sticker_eyeline_011,
                R.drawable.sticker_eyeline_012, R.drawable.sticker_eyeline_013},
                {R.drawable.sticker_butterfly_crown_001, R.drawable.sticker_butterfly_crown_002,
                        R.drawable.sticker_butterfly_crown_003, R.drawable.sticker_butterfly_crown_004,
                        R.drawable.sticker_butterfly_crown_005, R.drawable.sticker_butterfly_crown_006,
                        R.drawable.sticker_butterfly_crown_007, R.drawable.sticker_butterfly_crown_008,
                        R.drawable.sticker_butterfly_crown_009, R.drawable.sticker_butterfly_crown_010,
                        R.drawable.sticker_butterfly_crown_011, R.drawable.sticker_butterfly_crown_012,
                        R.drawable.sticker_butterfly_crown_013, R.drawable.sticker_butterfly_crown_014,
                        R.drawable.sticker_butterfly_crown_015, R.drawable.sticker_butterfly_crown_016,
                        R.drawable.sticker_butterfly_crown_017, R.drawable.sticker_butterfly_crown_018,
                        R.drawable.sticker_butterfly_crown_019, R.drawable.sticker_butterfly_crown_020,
                        R.drawable.sticker_butterfly_crown_021, R.drawable.sticker_butterfly_crown_022,
                        R.drawable.sticker_butterfly_crown_023, R.drawable.sticker_butterfly_crown_024,
                        R.drawable.sticker_butterfly_crown_025, R.drawable.sticker_butterfly_crown_026,
                        R.drawable.sticker_butterfly_crown_027, R.drawable.sticker_butterfly_crown_028,
                        R.drawable.sticker_butterfly_crown_029, R.drawable.sticker_butterfly_crown_030,
                        R.drawable.sticker_butterfly_crown_031, R.drawable.sticker_butterfly_crown_032,
                        R.drawable.sticker_butterfly_crown_033, R.drawable.sticker_butterfly_crown_034,
                        R.drawable.sticker_butterfly_crown_035, R.drawable.sticker_butterfly_crown_036,
                        R.drawable.sticker_butterfly_crown_037, R.drawable.sticker_butterfly_crown_038,
                        R.drawable.sticker_butterfly_crown_039, R.drawable.sticker_butterfly_crown_040,
                        R.drawable.sticker_butterfly_crown_041, R.drawable.sticker_butterfly_crown_042,
                        R.drawable.sticker_butterfly_crown_043, R.drawable.sticker_butterfly_crown_044,
                        R.drawable.sticker_butterfly_crown_045, R.drawable.sticker_butterfly_crown_046,
                        R.drawable.sticker_butterfly_crown_047, R.drawable.sticker_butterfly_crown_048,
                        R.drawable.sticker_butterfly_crown_049}, {R.drawable.sticker_eyebrow_001,
                R.drawable.sticker_eyebrow_002, R.drawable.sticker_eyebrow_003, R.drawable.sticker_eyebrow_004,
                R.drawable.sticker_eyebrow_005, R.drawable.sticker_eyebrow_006,
                R.drawable.sticker_eyebrow_007, R.drawable.sticker_eyebrow_008, R.drawable.sticker_eyebrow_009,
                R.drawable.sticker_eyebrow_010, R.drawable.sticker_eyebrow_011}, {R.drawable.sticker_memory_001,
                R.drawable.sticker_memory_002, R.drawable.sticker_memory_003, R.drawable.sticker_memory_004,
                R.drawable.sticker_memory_005, R.drawable.sticker_memory_006, R.drawable.sticker_memory_007,
                R.drawable.sticker_memory_008, R.drawable.sticker_memory_009, R.drawable.sticker_memory_010,
                R.drawable.sticker_memory_011, R.drawable.sticker_memory_012, R.drawable.sticker_memory_013,
                R.drawable.sticker_memory_014, R.drawable.sticker_memory_015, R.drawable.sticker_memory_016,
                R.drawable.sticker_memory_017, R.drawable.sticker_memory_018, R.drawable.sticker_memory_019,
                R.drawable.sticker_memory_020, R.drawable.sticker_memory_021}, {R.drawable.sticker_eyeslplash_001,
                R.drawable.sticker_eyeslplash_002, R.drawable.sticker_eyeslplash_003,
                R.drawable.sticker_eyeslplash_004, R.drawable.sticker_eyeslplash_005,
                R.drawable.sticker_eyeslplash_006, R.drawable.sticker_eyeslplash_007,
                R.drawable.sticker_eyeslplash_008, R.drawable.sticker_eyeslplash_009,
                R.drawable.sticker_eyeslplash_010, R.drawable.sticker_eyeslplash_011,
                R.drawable.sticker_eyeslplash_012, R.drawable.sticker_eyeslplash_013,
                R.drawable.sticker_eyeslplash_014, R.drawable.sticker_eyeslplash_015,
                R.drawable.sticker_eyeslplash_016, R.drawable.sticker_eyeslplash_017},
                {R.drawable.sticker_earring_001, R.drawable.sticker_earring_002,
                        R.drawable.sticker_earring_003, R.drawable.sticker_earring_004},
                {R.drawable.sticker_heart_crown_001, R.drawable.sticker_heart_crown_002,
                        R.drawable.sticker_heart_crown_003, R.drawable.sticker_heart_crown_004,
                        R.drawable.sticker_heart_crown_005, R.drawable.sticker_heart_crown_006,
                        R.drawable.sticker_heart_crown_007, R.drawable.sticker_heart_crown_008,
                        R.drawable.sticker_heart_crown_009, R.drawable.sticker_heart_crown_010,
                        R.drawable.sticker_heart_crown_011, R.drawable.sticker_heart_crown_012,
                        R.drawable.sticker_heart_crown_013, R.drawable.sticker_heart_crown_014,
                        R.drawable.sticker_heart_crown_015, R.drawable.sticker_heart_crown_016,
                        R.drawable.sticker_heart_crown_017, R.drawable.sticker_heart_crown_018,
                        R.drawable.sticker_heart_crown_019, R.drawable.sticker_heart_crown_020,
                        R.drawable.sticker_heart_crown_021, R.drawable.sticker_heart_crown_022,
                        R.drawable.sticker_heart_crown_023, R.drawable.sticker_heart_crown_024,
                        R.drawable.sticker_heart_crown_025, R.drawable.sticker_heart_crown_026,
                        R.drawable.sticker_heart_crown_027, R.drawable.sticker_heart_crown_028}};
    }
}
