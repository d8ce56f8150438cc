/*
 * Serves MediaStore image rows to tests from an in-memory SQLite table. register fills the table
 * with one row per picture file, using the file's folder as its album, and maps each row's content
 * URI to a stream over that file so the app can read the image. The provider then answers the
 * resolver's queries and deletes from the same table. picture writes the single-colour PNG files
 * that these rows point at, and the tests close db themselves once they are done.
 */
package com.norsato.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** The phone's media provider for tests: MediaStore image rows over picture files a test made. */
public class TestMediaProvider extends ContentProvider {
    /**
     * Public so tests can check rows directly and close the database after each test. It is
     * created in onCreate, so it stays null until the provider has been set up.
     */
    public SQLiteDatabase db;

    /** Registers the provider for the "media" authority with one row per file, the last one newest. */
    public static TestMediaProvider register(File... files) {
        // setupContentProvider creates the provider and calls onCreate, so db exists before the
        // inserts below run.
        TestMediaProvider provider = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        for (int i = 0; i < files.length; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", files[i].getPath());
            // Files in the same folder share bucket_id, the hash of the parent path, which groups
            // them into one album. bucket_display_name is only the folder's own name, for example
            // Camera for DCIM/Camera.
            row.put("bucket_id", files[i].getParent().hashCode());
            row.put("bucket_display_name", files[i].getParentFile().getName());
            row.put("orientation", 0);
            // date_modified is the file's index, so the last argument is the newest: four files
            // get the values 0, 1, 2 and 3.
            row.put("date_modified", i);
            // insert returns the new _id, which is appended to the external images URI below, so
            // each stream matches its own row.
            long id = provider.db.insert("images", null, row);
            // A per-iteration copy for the lambda to capture, since the loop index i changes and
            // cannot be captured.
            File file = files[i];
            // The rows' images are read through the resolver's streams: a ParcelFileDescriptor
            // cannot be closed on this JVM.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
                        try {
                            // A new stream is opened on every read, so the same image can be
                            // decoded more than once. A missing file surfaces as
                            // UncheckedIOException, because the supplier cannot throw checked
                            // exceptions.
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        return provider;
    }

    /** A small PNG of one colour in the given folder of external storage. */
    public static File picture(String folder, String name, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // Creates the folder so that the output stream can open the file.
        file.getParentFile().mkdirs();
        // A fixed 40 by 30 bitmap filled with one colour, so any pixel the app shows from it tells
        // which file it came from.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which disappears once it is closed.
        db = SQLiteDatabase.create(null);
        // The columns match what register fills. _id is the INTEGER PRIMARY KEY, so insert returns
        // it as the row id.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is not read: every query goes to the images table, with projection, selection,
        // arguments and sort order passed straight through.
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes also go by the selection alone; the URI is not read.
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // There are no MIME types here. Rows enter only through register, so insert and update
        // below do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
