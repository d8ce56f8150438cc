/*
 * Robolectric tests for PatternProvider that create pattern packs as directories of empty files.
 * The packs go where PatternDetailFragment.getPatternDir points, or in the cache directory. The
 * tests then check how getPatternIcons merges stored packs into the built-in icon list and which
 * files loadPatternsFromPath keeps from a file's directory.
 */
package com.norsato.android.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.model.PatternItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PatternProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent directories first. The assertion fails if the file already exists,
     * because createNewFile then returns false, so each test relies on starting with empty
     * storage.
     */
    private static File touch(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void storedIconsComeAfterTheFirstTwoBuiltIns() throws IOException {
        File pack = PatternDetailFragment.getPatternDir(context, "pack1");
        touch(pack, "pattern_icon.png");
        touch(pack, "p1.png");
        File other = PatternDetailFragment.getPatternDir(context, "pack2");
        touch(other, "pattern_icon.png");
        touch(other, "p1.png");
        // A pack with a single entry is skipped.
        touch(PatternDetailFragment.getPatternDir(context, "pack3"), "pattern_icon.png");

        ArrayList<PatternItem> icons = PatternProvider.getPatternIcons(context);
        // Without stored packs the list holds exactly iconResIds.length entries, so 10 is that
        // count plus the two packs holding more than one file.
        assertEquals(10, icons.size());
        // The first two built-ins keep their places, pack1 and pack2 follow with their icon file
        // paths, and position 4 resumes the built-ins at iconResIds[2] with no path.
        assertEquals(PatternProvider.iconResIds[1], icons.get(1).resId);
        assertEquals(new File(pack, "pattern_icon.png").getAbsolutePath(), icons.get(2).path);
        assertEquals(new File(other, "pattern_icon.png").getAbsolutePath(), icons.get(3).path);
        assertNull(icons.get(4).path);
        assertEquals(PatternProvider.iconResIds[2], icons.get(4).resId);
    }

    @Test
    public void withoutStoredPacksOnlyBuiltInsAreListed() {
        assertEquals(PatternProvider.iconResIds.length, PatternProvider.getPatternIcons(context).size());
    }

    @Test
    public void patternsFromPathSkipIconsAndLoneFiles() throws IOException {
        File dir = new File(context.getCacheDir(), "patterns");
        File first = touch(dir, "a.jpg");
        touch(dir, "pattern_icon.png");
        touch(dir, "notes.txt");
        // A file path is passed and the result is drawn from its directory. Of a.jpg,
        // pattern_icon.png and notes.txt, only a.jpg is kept.
        ArrayList<PatternItem> items = PatternProvider.loadPatternsFromPath(first.getPath());
        assertEquals(1, items.size());
        assertTrue(items.get(0).path.endsWith("a.jpg"));

        File lone = touch(new File(context.getCacheDir(), "lone"), "b.png");
        // A directory holding only the passed file yields an empty list.
        assertEquals(0, PatternProvider.loadPatternsFromPath(lone.getPath()).size());
    }
}
