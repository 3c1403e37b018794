/*
 * Starts the activity named by the launcher intent in the manifest. It checks that this activity
 * finishes after starting MainActivity, then builds MainActivity from that intent and checks that
 * its layout holds a CameraView.
 */
package com.jalrazo.magnifyingglass.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalrazo.magnifyingglass.magnifier.main.MainActivity;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherIntentOpensMainScreenWithCameraView() throws Exception {
        MagnifierApplication app = MagnifierApplication.getInstance();
        // The launcher class is taken from the package manager rather than named in the test, so
        // the check follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // setup() runs onCreate, where LauncherActivity calls finish(), so the activity is already
        // finishing when setup() returns.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.camera_view) instanceof CameraView);
    }
}
