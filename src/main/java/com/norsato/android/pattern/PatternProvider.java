/*
 * Builds lists of PatternItem entries for a pattern picker from two sources: drawable resource ids
 * held in fixed tables, and image files found on disk. getPatternIcons merges built-in icon ids
 * with icon files that appendPatternFiles collects from the subfolders of the directory returned
 * by PatternDetailFragment.getPatternDir. appendPatternFiles walks those subfolders in the order
 * left by PatternDetailFragment.sortPatternDirs and, depending on its flag, adds either the icon
 * files or every other file. loadPatternsFromPath lists image files that sit beside a given file
 * path.
 */
package com.norsato.android.pattern;

import android.content.Context;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.model.PatternItem;

import java.io.File;
import java.util.ArrayList;

public class PatternProvider {
    /**
     * Order matters: iconResIds entries 0 and 1 come first, then icon files from disk, then
     * entries 2 onward. For example, with the 8 ids and 3 icon files found, the list has 2 + 3 + 6
     * = 11 items and the first file icon sits at index 2.
     */
    public static ArrayList<PatternItem> getPatternIcons(Context context) {
        ArrayList<PatternItem> icons = new ArrayList<>();
        icons.add(new PatternItem(iconResIds[0]));
        icons.add(new PatternItem(iconResIds[1]));
        appendPatternFiles(context, icons, true);
        for (int i = 2; i < iconResIds.length; i++) {
            icons.add(new PatternItem(iconResIds[i]));
        }
        return icons;
    }

    /**
     * Uses only the directory part of path, up to and including the last separator. For
     * "/a/b/x.png", lastIndexOf gives 4, so index is 5 and root is "/a/b/".
     */
    public static ArrayList<PatternItem> loadPatternsFromPath(String path) {
        int index = path.lastIndexOf(File.separator) + 1;
        String root = path.substring(0, index);
        ArrayList<PatternItem> items = new ArrayList<>();
        File dir = new File(root);
        if (dir.exists()) {
            String files[] = dir.list();
            // A directory holding a single entry yields an empty list, as does a missing directory
            // or a null listing.
            if (null != files && files.length > 1) {
                for (String name : files) {
                    // These are substring tests on the whole name, not extension checks:
                    // "pattern_icon.png" is skipped because it contains "icon", and "01.jpg" is
                    // kept.
                    if (!name.contains("icon") && (name.contains("jpg") || name.contains("png")))
                        items.add(new PatternItem(root + "/" + name));
                }
            }
        }
        return items;
    }

    /**
     * Eight ids. getPatternIcons splits them at index 2, putting entries from disk between the
     * first two and the remaining six.
     */
    public final static int[] iconResIds = new int[]{
            R.drawable.no_pattern, R.drawable.color_picker, R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2, R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6};
    /**
     * Six rows of unequal length, with 16 ids in the first row and 12 in each of the others, so
     * code indexing into a row has to use that row's own length.
     */
    public final static int[][] patternResIds = new int[][]{
            {
                    R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03,
                    R.drawable.pattern_g1_04, R.drawable.pattern_g1_05, R.drawable.pattern_g1_06,
                    R.drawable.pattern_g1_07, R.drawable.pattern_g1_08, R.drawable.pattern_g1_09,
                    R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12,
                    R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15,
                    R.drawable.pattern_g1_16
            },
            {
                    R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03,
                    R.drawable.pattern_g2_04, R.drawable.pattern_g2_05, R.drawable.pattern_g2_06,
                    R.drawable.pattern_g2_07, R.drawable.pattern_g2_08, R.drawable.pattern_g2_09,
                    R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12
            }
            ,
            {
                    R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03,
                    R.drawable.pattern_g3_04, R.drawable.pattern_g3_05, R.drawable.pattern_g3_06,
                    R.drawable.pattern_g3_07, R.drawable.pattern_g3_08, R.drawable.pattern_g3_09,
                    R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12
            }
            ,
            {
                    R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03,
                    R.drawable.pattern_g4_04, R.drawable.pattern_g4_05, R.drawable.pattern_g4_06,
                    R.drawable.pattern_g4_07, R.drawable.pattern_g4_08, R.drawable.pattern_g4_09,
                    R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12
            }
            ,
            {
                    R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03,
                    R.drawable.pattern_g5_04, R.drawable.pattern_g5_05, R.drawable.pattern_g5_06,
                    R.drawable.pattern_g5_07, R.drawable.pattern_g5_08, R.drawable.pattern_g5_09,
                    R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12
            }
            ,
            {
                    R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03,
                    R.drawable.pattern_g6_04, R.drawable.pattern_g6_05, R.drawable.pattern_g6_06,
                    R.drawable.pattern_g6_07, R.drawable.pattern_g6_08, R.drawable.pattern_g6_09,
                    R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12
            }

    };

    /**
     * @param onlyIcon if true then only icon files are appended otherwise only pattern
     *                 files are appended.
     */
    static void appendPatternFiles(Context context, ArrayList<PatternItem> panel, boolean onlyIcon) {
        // File.listFiles returns null when the path is not a readable directory; both null and an
        // empty result add nothing to panel.
        File files[] = PatternDetailFragment.getPatternDir(context, "").listFiles();
        if (null != files && files.length > 0) {
            PatternDetailFragment.sortPatternDirs(files);
        } else {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            String[] listFiles = files[i].list();
            // list returns null for a plain file, so only subfolders holding at least two entries
            // are read.
            if (null == listFiles || listFiles.length < 2) continue;
            for (String fileName : listFiles) {
                if (onlyIcon) {
                    // The "pattern_icon" substring splits each file into exactly one mode: icon
                    // files when onlyIcon is true, and every other file when it is false.
                    if (!fileName.contains("pattern_icon")) continue;
                    panel.add(new PatternItem(files[i].getAbsolutePath() + "/" + fileName));
                } else {
                    if (fileName.contains("pattern_icon")) continue;
                    panel.add(new PatternItem(files[i].getAbsolutePath() + "/" + fileName));
                }
            }
        }
    }
}
