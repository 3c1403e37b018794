package com.jalrazo.magnifyingglass.magnifier.util;

import android.media.MediaScannerConnection;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;

public class MediaScanUtils {

    /**
     * Asks the media scanner to index a file written outside the media store.
     */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(MagnifierApplication.getInstance(), new String[]{path}, null, null);
    }
}
