/*
 * Checks under Robolectric that StorageUtils.getStoragePath names a PhotoFrames folder sitting
 * directly in the external storage directory.
 */
package com.norsato.android.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    @Test
    public void storagePathIsTheAppFolderOnExternalStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // Parsing into a File compares path parts, so a trailing separator in the returned string
        // would not fail the test.
        File path = new File(StorageUtils.getStoragePath(context));
        assertEquals(Environment.getExternalStorageDirectory(), path.getParentFile());
        assertEquals("PhotoFrames", path.getName());
    }
}
