package com.jalrazo.magnifyingglass.magnifier.startup;

import android.app.Activity;
import android.app.Application;

import com.jalrazo.magnifyingglass.magnifier.pro.ProActivity;
import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;

/**
 * Shows the Pro screen at start-up: once per process (one application object), on the first
 * resume of the main screen, to a user who is not pro.
 */
public class StartupHelper {

    private static Application shownFor;

    public static void onMainResumed(Activity activity) {
        if (shownFor == activity.getApplication()) {
            return;
        }
        shownFor = activity.getApplication();
        if (!ProUtils.isPro()) {
            ProActivity.start(activity);
        }
    }
}
