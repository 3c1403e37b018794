/*
 * Works out where captured pictures are stored and what each file is called. getSaveDirectory
 * tries the public DCIM folder first and the app's own pictures folder second, creating each if it
 * is missing. It then nests the save_path folder inside whichever base exists, and createFileName
 * supplies a timestamped JPEG name to put in it.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.files;

import android.os.Environment;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureFileUtils {

    // Prefers the public DCIM directory and falls back to the app's own pictures directory.
    public static String getSaveDirectory() {
        File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(!pictureFile.exists()) {
            try {
                pictureFile.mkdirs();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Each step checks exists() again because mkdirs can fail by returning false instead of
        // throwing.
        if(!pictureFile.exists()) {
            pictureFile = MagnifierApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if(!pictureFile.exists()) {
            try {
                pictureFile.mkdirs();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Callers get an empty string rather than an exception when no base folder could be made.
        if(!pictureFile.exists()) {
            return "";
        }
        File filesDir = new File(pictureFile, MagnifierApplication.getInstance().getString(R.string.save_path));
        if(!filesDir.exists()) {
            filesDir.mkdirs();
        }
        if(!filesDir.exists()) {
            return "";
        }
        return filesDir.getAbsolutePath();
    }

    public static String createFileName() {
        // The fields run from year down to millisecond, so the names sort by time. Two calls in
        // the same millisecond give the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        return sdf.format(new Date()) + ".jpg";
    }

}
