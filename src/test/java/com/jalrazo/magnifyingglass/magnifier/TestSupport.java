package com.jalrazo.magnifyingglass.magnifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.jalrazo.magnifyingglass.magnifier.standin.CameraDevice;
import com.jalrazo.magnifyingglass.magnifier.standin.MediaStoreProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests share: the device stand-ins, the camera permission and waiting for work that
 * runs off the main thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static MagnifierApplication app() {
        return MagnifierApplication.getInstance();
    }

    /** Registers the camera device and the media store stand-ins. */
    public static void installDevices() {
        CameraDevice.install();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void grantCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or about five seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
