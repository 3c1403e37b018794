package com.jalrazo.magnifyingglass.magnifier.main;

import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.TestSupport;
import com.jalrazo.magnifyingglass.magnifier.pictures.PreviewActivity;
import com.jalrazo.magnifyingglass.magnifier.standin.CameraDevice;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraView cameraView;

    @Before
    public void setUp() {
        TestSupport.installDevices();
        TestSupport.grantCamera();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cameraView = activity.findViewById(R.id.camera_view);
        assertTrue(idleUntil(() -> cameraView.isOpened()));
    }

    @Test
    public void takePictureSavesToMediaStoreAndOpensPreview() {
        open();
        CameraDevice.bindPreview(cameraView);
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.take_picture_view).performClick();

        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.common_save_successfully), ShadowToast.getTextOfLatestToast());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.RELATIVE_PATH + " = ?", new String[]{"DCIM/Magnifier/"}, null)) {
            assertNotNull(cursor);
            assertEquals(1, cursor.getCount());
        }
    }
}
