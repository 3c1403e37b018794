/*
 * Builds the folder path, relative to shared storage, where pictures are saved: the standard DCIM
 * folder, then a subfolder named after the app name string, with a trailing separator.
 */
package com.jalrazo.magnifyingglass.magnifier.main.storage;

import android.os.Environment;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;

import java.io.File;

public class SaveDirectory {
    /**
     * Computed once when the class loads, so the application instance must already exist by then;
     * the result looks like "DCIM/<app name>/".
     */
    public static final String directoryPath = new StringBuilder().append(Environment.DIRECTORY_DCIM)
            .append(File.separator)
            .append(MagnifierApplication.getInstance().getString(R.string.app_name))
            .append(File.separator)
            .toString();
}
