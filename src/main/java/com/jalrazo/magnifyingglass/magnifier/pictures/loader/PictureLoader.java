/*
 * Builds the list of saved pictures, picking a source by Android version. On Android 10 (Q) and
 * later it queries MediaStore for images whose relative path equals SaveDirectory.directoryPath;
 * before that it lists the files in the save directory. Both ways return pictures newest first.
 * Both return null, not an empty list, when nothing is found or the query fails, so callers must
 * treat null as empty. MediaStore results carry only a content URI; directory results carry only a
 * path and modification time.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.main.storage.SaveDirectory;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.files.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureLoader {

    public List<Picture> loadPictures() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return loadPicturesFromMediaStore();
        } else {
            return loadPicturesFromDirectory();
        }
    }

    /**
     * Returns null when the directory is missing, empty, or listFiles returns null, for example
     * when the path is not a directory or an I/O error occurs.
     */
    public List<Picture> loadPicturesFromDirectory() {
        File saveDirectory = new File(PictureFileUtils.getSaveDirectory());
        if (!saveDirectory.exists()) {
            return null;
        }
        File[] files = saveDirectory.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }

        List<Picture> list = new ArrayList<>();
        // Each entry listed becomes a Picture, with no filtering by file type.
        for (File file : files) {
            Picture picture = new Picture();
            picture.setLastModified(file.lastModified());
            picture.setPath(file.getAbsolutePath());
            list.add(picture);
        }

        // Newest first
        Collections.sort(list, new Comparator<Picture>() {
            @Override
            public int compare(Picture o1, Picture o2) {
                // Returning the sign instead of the difference keeps a large long gap from
                // overflowing an int; e.g. o1 at 1000 and o2 at 2000 give 1000, so 1 is returned
                // and o1 sorts after o2.
                long difference = o2.getLastModified() - o1.getLastModified();
                if (difference > 0) {
                    return 1;
                } else if (difference == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        return list;
    }

    public List<Picture> loadPicturesFromMediaStore() {
        Cursor cursor = null;
        try {
            // The path is bound through the ? placeholder rather than joined into the SQL text.
            String selection = MediaStore.Images.Media.RELATIVE_PATH + " = ?";
            String[] selectionArgs = {SaveDirectory.directoryPath};
            String sort = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            cursor = MagnifierApplication.getInstance()
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            selection,
                            selectionArgs,
                            sort
                    );
            // moveToFirst is false for an empty result, which falls through to return null.
            if (cursor != null && cursor.moveToFirst()) {
                List<Picture> list = new ArrayList<>();
                do {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // Appending the row id gives a content URI such as EXTERNAL_CONTENT_URI
                    // followed by "/42" for id 42.
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                    Picture picture = new Picture();
                    picture.setUri(uri.toString());
                    list.add(picture);
                } while (cursor.moveToNext());
                return list;
            }
        } catch (Exception e) {
            // Any failure, including a query that throws, is logged and ends in the null return
            // below.
            ErrorLogger.log(e);
        } finally {
            // Runs even after the return inside the try, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
