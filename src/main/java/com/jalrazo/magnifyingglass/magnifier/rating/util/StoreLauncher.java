/*
 * Starts a view intent for an app's store page, trying the market scheme first; an
 * ActivityNotFoundException falls back to the web address for the same package, and a failure
 * there is only logged.
 */
package com.jalrazo.magnifyingglass.magnifier.rating.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;

/**
 * Opens an app's store page, in the web browser when no store app handles market: links.
 */
public class StoreLauncher {

    public static void open(Context context, String packageName) {
        try {
            context.startActivity(viewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + packageName));
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
    }

    private static Intent viewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application,
        // start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
