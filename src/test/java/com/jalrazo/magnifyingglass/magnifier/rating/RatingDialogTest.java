/*
 * Robolectric tests of the rating dialog on a bare Activity. Tapping ok must start a store view
 * for this app's package, mark the app rated in AppPrefs and close the dialog. Tapping no must
 * only close it, and building the dialog must record the shown time.
 */
package com.jalrazo.magnifyingglass.magnifier.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * Built with setup() so the Activity is resumed, and its shadow records every intent started
     * from it, which the tests read back with getNextStartedActivity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rateOpensThisAppsStorePageMarksRatedAndCloses() {
        RatingDialog dialog = new RatingDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.ok_view).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(prefs.isRated());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noOnlyClosesAndTheShownTimeStays() {
        // Taken before the dialog is built, so the recorded time must fall between this and the
        // later clock read. For example, before = 1000 and a read of 1004 accept only a shownTime
        // from 1000 to 1004.
        long before = System.currentTimeMillis();
        RatingDialog dialog = new RatingDialog(activity);
        long shownTime = prefs.getRatingShownTime();
        assertTrue(shownTime >= before && shownTime <= System.currentTimeMillis());
        dialog.show();
        dialog.findViewById(R.id.no_view).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.isRated());
        // Null means the no button started no activity at all, unlike the ok button, which starts
        // the store view.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
