/*
 * Checks rules shared by several screens. AsyncLoadTask must do its work off the main thread and
 * report on it, ads must follow the pro flags, and the start-up Pro screen must open at most once
 * per process and never for a pro user.
 */
package com.jalrazo.magnifyingglass.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.task.AsyncLoadTask;
import com.jalrazo.magnifyingglass.magnifier.startup.StartupHelper;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /**
     * Throws when it gets no arguments, so start() with no params takes the onError path;
     * otherwise it returns its first argument tagged with the name of the thread that ran it.
     */
    private static class NameTask extends AsyncLoadTask<String, String> {
        @Override
        protected String doWork(String... params) {
            if (params.length == 0) {
                throw new IllegalStateException("nothing to do");
            }
            return params[0] + " on " + Thread.currentThread().getName();
        }
    }

    @Test
    public void asyncLoadTaskWorksOffMainAndReportsOnMain() {
        NameTask task = new NameTask();
        List<String> calls = new ArrayList<>();
        task.setCallback(new AsyncLoadTask.LoadCallback<String>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(String result) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                calls.add(result);
            }

            @Override
            public void onError() {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                calls.add("error");
            }
        });

        task.start("load");
        // onStart runs synchronously inside start(), before the worker thread begins, so it is
        // already recorded here.
        assertEquals("start", calls.get(0));
        assertFalse(task.isIdle());
        assertTrue(TestSupport.idleUntil(task::isIdle));
        assertEquals(2, calls.size());
        // The result carries the worker thread's name, so it cannot equal a string built with the
        // test thread's name, which shows that doWork did not run on the test thread.
        assertNotEquals("load on " + Thread.currentThread().getName(), calls.get(1));

        task.start();
        assertTrue(TestSupport.idleUntil(task::isIdle));
        // Index 3 because the list now holds "start", the first result, "start" and "error", in
        // that order.
        assertEquals("error", calls.get(3));
    }

    @Test
    public void adsFollowProState() {
        // Each test starts from empty preferences under Robolectric, so both pro flags are false
        // here and ads are allowed.
        assertTrue(AdManager.canShowAd());
        AppPrefs.getInstance().setInappPurchased(true);
        assertFalse(AdManager.canShowAd());
    }

    @Test
    public void paywallIsNotShownToProAndOnlyOncePerProcess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.getInstance().setSubscriptionPurchased(true);
        StartupHelper.onMainResumed(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppPrefs.getInstance().setSubscriptionPurchased(false);
        // The first call recorded this application even though the user was pro, so this call
        // returns early and opens nothing, even though the flag is now cleared.
        StartupHelper.onMainResumed(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
