/*
 * Stand-in for Android's media store under Robolectric, which has no provider for the "media"
 * authority. Tests and the start run register it with Robolectric.setupContentProvider.
 */
package com.jalrazo.magnifyingglass.magnifier.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Keeps the images' rows in an in-memory database and each image's bytes in a file. Answers
 * content://media/external/images/media and its /<id> uris; any other uri finds nothing.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;
    private File dir;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, " + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Images.Media.RELATIVE_PATH + " TEXT, " + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
        dir = new File(getContext().getCacheDir(), "media-store");
        dir.mkdirs();
        return true;
    }

    private static boolean isImages(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 3 && "images".equals(segments.get(1)) && "media".equals(segments.get(2));
    }

    private static String idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isImages(uri)) {
            return null;
        }
        if (idOf(uri) != null) {
            // With an id in the uri, the caller's selection and its arguments are dropped here,
            // whereas Android's media store applies both together with the id.
            return db.query(TABLE, projection, MediaStore.Images.Media._ID + " = ?", new String[]{idOf(uri)},
                    null, null, null);
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isImages(uri)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.DATE_MODIFIED)) {
            row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = idOf(uri);
        if (!isImages(uri) || id == null || !rowExists(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(dir, id), ParcelFileDescriptor.parseMode(mode));
    }

    private boolean rowExists(String id) {
        return DatabaseUtils.queryNumEntries(db, TABLE, MediaStore.Images.Media._ID + " = ?", new String[]{id}) > 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = idOf(uri);
        if (!isImages(uri) || id == null) {
            return 0;
        }
        new File(dir, id).delete();
        return db.delete(TABLE, MediaStore.Images.Media._ID + " = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike Android's media store, which updates the
        // rows the uri and selection match.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every single-image uri gives image/jpeg here, whatever MIME_TYPE its row holds, while
        // Android's media store answers with the row's own type.
        return isImages(uri) && idOf(uri) != null ? "image/jpeg" : null;
    }
}
