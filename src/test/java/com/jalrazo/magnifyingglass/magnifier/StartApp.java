/*
 * Walks through one launch and prints it. It sets up the camera device, media store and camera
 * permission, starts the manifest's launcher activity and builds the activity that launcher
 * opened. It then waits for the preview, prints the visible view tree and names any activity
 * started after that. It has no assertions, so it fails only when a step throws.
 */
package com.jalrazo.magnifyingglass.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the Robolectric host, as a phone would from its launcher, and prints what the
 * first screen shows. Run by `mvn -q test -Dtest=StartApp` (see README.md); not part of the test
 * suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MagnifierApplication app = TestSupport.app();
        TestSupport.installDevices();
        TestSupport.grantCamera();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher intent starts " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher, launch).setup();

        // The application's shadow is read so that an activity started by LauncherActivity is seen
        // here.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("It opened " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(first, next).setup().get();
        CameraView cameraView = screen.findViewById(R.id.camera_view);
        // Prints false instead of failing when the preview has not opened after about five seconds
        // of looper passes.
        System.out.println("Camera preview open: " + TestSupport.idleUntil(cameraView::isOpened));
        System.out.println("The screen shows:");
        print(screen.getWindow().getDecorView(), "  ");
        // Read after the preview has opened, so it picks up an activity the first screen started
        // while resuming, such as the Pro screen.
        Intent then = shadowOf(app).getNextStartedActivity();
        if (then != null) {
            System.out.println("Then it opens " + then.getComponent().getClassName());
        }
    }

    /**
     * Depth-first dump: a hidden view is skipped together with its whole subtree, and a view with
     * non-empty text or a content description prints one line. A CameraView prints a single line,
     * and its children are not visited. The indent stays the same at every depth, so the output is
     * a flat list.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence word = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (word != null && word.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + word);
        } else if (view instanceof CameraView) {
            System.out.println(indent + "CameraView (live preview)");
        }
        if (view instanceof ViewGroup && !(view instanceof CameraView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
