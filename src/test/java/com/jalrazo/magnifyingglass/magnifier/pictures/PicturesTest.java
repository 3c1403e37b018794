/*
 * Drives the picture gallery and preview screens under Robolectric, against a media store filled
 * through the app's ContentResolver. A test inserts JPEG rows with addPicture and opens the
 * gallery through gallery(), which waits until the loading layout is hidden. It then taps the
 * first grid cell and passes the captured intent to preview(), which builds the preview screen.
 * Every ActivityController passes through track so that tearDown can close it. Gestures are built
 * by touch, and their effect is read back from the preview's image matrix through values.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures;

import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.TestSupport;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.loader.PictureLoader;
import com.jalrazo.magnifyingglass.magnifier.pictures.view.PreviewView;
import com.jalrazo.magnifyingglass.magnifier.standin.MediaStoreProvider;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Relative path that the gallery shows and loads from; a picture saved under another path,
     * such as DCIM/Camera/, is left out by the loader.
     */
    private static final String SAVE_DIR = "DCIM/Magnifier/";

    /**
     * Filled by track and closed in tearDown, so no screen from one test stays alive into the
     * next.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        TestSupport.installDevices();
        // Shared by addPicture, which inserts rows, and by the delete test, which queries a row
        // back.
        resolver = TestSupport.app().getContentResolver();
    }

    @After
    public void tearDown() {
        controllers.forEach(ActivityController::close);
    }

    /** A media store that asks the user to confirm deletes, as for pictures the app does not own. */
    public static class ConfirmingMediaStore extends MediaStoreProvider {
        /**
         * Every delete fails with SecurityException, so a direct delete by the app never removes a
         * row and the preview has to take the confirmation path.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("no write access");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("confirm-delete"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    @Test
    public void galleryShowsLocationAndLoadingThenPicturesNewestFirst() throws Exception {
        // The DATE_MODIFIED values 1000 and 2000 fix the expected order: the row at 2000 must come
        // first.
        String older = addPicture(SAVE_DIR, 1_000);
        String newer = addPicture(SAVE_DIR, 2_000);
        ActivityController<PicturesActivity> controller = track(Robolectric.buildActivity(PicturesActivity.class)
                .create().start().resume());
        PicturesActivity gallery = controller.get();

        assertEquals(SAVE_DIR, ((TextView) gallery.findViewById(R.id.path_value_view)).getText().toString());
        // Checked right after resume and before visible() and the idle wait, while the load has
        // not yet been run through.
        assertTrue(shown(gallery, R.id.loading_layout));
        controller.visible();
        GridView grid = gallery.findViewById(R.id.pictures_view);
        assertTrue(idleUntil(() -> shown(gallery, R.id.pictures_view)));
        assertEquals(4, grid.getNumColumns());
        assertEquals(List.of(newer, older), List.of(uriAt(grid, 0), uriAt(grid, 1)));
        // The thumbnail is set asynchronously, so idleUntil polls the looper until the first
        // cell's drawable appears.
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.picture_view);
        assertTrue(idleUntil(() -> thumbnail.getDrawable() != null));
    }

    @Test
    public void emptyGalleryShowsEmptyStateAndReloadsOnResume() throws Exception {
        ActivityController<PicturesActivity> controller = gallery();
        assertTrue(shown(controller.get(), R.id.empty_layout));

        // The row is inserted while the screen is paused, so only the reload on resume can make it
        // appear in the grid.
        controller.pause();
        String added = addPicture(SAVE_DIR, 1_000);
        controller.resume();

        assertTrue(idleUntil(() -> shown(controller.get(), R.id.pictures_view)));
        assertEquals(added, uriAt(controller.get().findViewById(R.id.pictures_view), 0));
    }

    @Test
    public void tappingPictureOpensPreviewWhereFingersMoveIt() throws Exception {
        String uri = addPicture(SAVE_DIR, 1_000);
        Intent intent = tapFirstPicture(gallery().get());
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, ((Picture) intent.getSerializableExtra("PICTURE")).getUri());

        PreviewView view = preview(intent).findViewById(R.id.preview_view);
        assertTrue(idleUntil(() -> view.getDrawable() != null));
        float[] start = values(view);
        // A one-finger drag by (+50, +30) must move the matrix translation by exactly that much,
        // to within 0.01px.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 130);
        touch(view, MotionEvent.ACTION_UP, 150, 130);
        float[] dragged = values(view);
        assertEquals(start[Matrix.MTRANS_X] + 50, dragged[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.01f);

        // A second finger landing 5px from the first starts no zoom, however far it then moves.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, so the event
        // reads as the second finger going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(dragged[Matrix.MSCALE_X], values(view)[Matrix.MSCALE_X], 0.0001f);

        // The second finger moves from 100px right of the first to 200px below it: twice the
        // spacing, a quarter turn.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        float[] pinched = values(view);
        // Scale is measured as the length of the (MSCALE_X, MSKEW_Y) column so the rotation can't
        // hide it: spacing goes from 100 to 200, so the length must double.
        assertEquals(2 * Math.hypot(dragged[Matrix.MSCALE_X], dragged[Matrix.MSKEW_Y]),
                Math.hypot(pinched[Matrix.MSCALE_X], pinched[Matrix.MSKEW_Y]), 0.01);
        // atan2(skewY, scaleX) is the matrix angle; the finger vector turning from (100, 0) to (0,
        // 200) must give +90 degrees.
        assertEquals(90, Math.toDegrees(Math.atan2(pinched[Matrix.MSKEW_Y], pinched[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void moreDialogClosesOnTapOutside() throws Exception {
        addPicture(SAVE_DIR, 1_000);
        PreviewActivity preview = preview(tapFirstPicture(gallery().get()));
        Dialog dialog = more(preview);

        // The root layout surrounds the menu items, so clicking it stands for a tap outside them;
        // only the dialog closes, not the preview.
        dialog.findViewById(R.id.root_layout).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void shareStartsChooserWithPictureStream() throws Exception {
        String uri = addPicture(SAVE_DIR, 1_000);
        PreviewActivity preview = preview(tapFirstPicture(gallery().get()));
        Dialog dialog = more(preview);

        dialog.findViewById(R.id.share_view).performClick();

        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM must be the picture's
        // content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteRemovesPictureClosesPreviewAndReloadsLiveGallery() throws Exception {
        String uri = addPicture(SAVE_DIR, 1_000);
        ActivityController<PicturesActivity> gallery = gallery();
        PreviewActivity preview = preview(tapFirstPicture(gallery.get()));
        // With the gallery paused, the empty state checked below can't come from the reload on
        // resume; the delete alone has to trigger it.
        gallery.pause();

        more(preview).findViewById(R.id.delete_view).performClick();

        // A query on the deleted picture's own URI must return zero rows.
        try (Cursor row = resolver.query(Uri.parse(uri), null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
        assertTrue(preview.isFinishing());
        assertTrue(idleUntil(() -> shown(gallery.get(), R.id.empty_layout)));
    }

    @Test
    public void refusedDeleteAsksUserAndClosesPreviewOnlyWhenConfirmed() throws Exception {
        // Registers ConfirmingMediaStore under the "media" authority, so MediaStore URIs in this
        // test reach it.
        Robolectric.setupContentProvider(ConfirmingMediaStore.class, "media");
        addPicture(SAVE_DIR, 1_000);
        PreviewActivity preview = preview(tapFirstPicture(gallery().get()));
        ShadowActivity shadow = shadowOf(preview);

        more(preview).findViewById(R.id.delete_view).performClick();
        assertEquals("confirm-delete", shadow.getNextStartedActivity().getAction());
        // The request code is read from the last intent sender request rather than fixed;
        // RESULT_CANCELED must leave the preview open.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(preview.isFinishing());

        more(preview).findViewById(R.id.delete_view).performClick();
        // A second try answered with RESULT_OK must finish the preview.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void bannerAdShowsOnBothScreensForNonProUser() throws Exception {
        addPicture(SAVE_DIR, 1_000);
        PicturesActivity gallery = gallery().get();
        PreviewActivity preview = preview(tapFirstPicture(gallery));

        for (Activity screen : List.of(gallery, preview)) {
            assertTrue(idleUntil(() -> shown(screen, R.id.ad_root_layout)));
            // For a non-Pro user the banner is a TextView reading "Ad", placed as the first child
            // of ad_layout.
            TextView banner = (TextView) ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildAt(0);
            assertEquals("Ad", banner.getText().toString());
        }
    }

    @Test
    public void backFinishesEachScreen() throws Exception {
        addPicture(SAVE_DIR, 1_000);
        PicturesActivity gallery = gallery().get();
        PreviewActivity preview = preview(tapFirstPicture(gallery));

        preview.findViewById(R.id.back_view).performClick();
        gallery.findViewById(R.id.back_view).performClick();

        assertTrue(preview.isFinishing());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void loaderReturnsSavedPicturesNewestFirstAndNullWhenThereAreNone() throws Exception {
        // With only a DCIM/Camera/ row present, loadPictures returns null rather than an empty
        // list.
        addPicture("DCIM/Camera/", 3_000);
        assertNull(new PictureLoader().loadPictures());

        // The newer row is inserted first, so the expected order comes from DATE_MODIFIED and not
        // from insertion order.
        String newer = addPicture(SAVE_DIR, 2_000);
        String older = addPicture(SAVE_DIR, 1_000);
        List<Picture> pictures = new PictureLoader().loadPictures();
        assertEquals(List.of(newer, older), List.of(pictures.get(0).getUri(), pictures.get(1).getUri()));
    }

    @Test
    public void previewWithoutPictureCloses() {
        // Built with no PICTURE extra, the preview finishes itself during setup.
        assertTrue(track(Robolectric.buildActivity(PreviewActivity.class).setup()).get().isFinishing());
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /**
     * Inserts an image row and writes a real 64x48 JPEG into it so that thumbnails and the preview
     * have something to decode. The display name comes from the seconds value, so 1000 gives
     * "1000.jpg". It returns the URI string that the tests compare with Picture.getUri.
     */
    private String addPicture(String dir, long modifiedSeconds) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, modifiedSeconds + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedSeconds);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri.toString();
    }

    private ActivityController<PicturesActivity> gallery() {
        // setup() takes the screen through create, start, resume and visible; waiting for the
        // loading layout to hide means the load has ended, with either pictures or the empty
        // state.
        ActivityController<PicturesActivity> controller = track(Robolectric.buildActivity(PicturesActivity.class).setup());
        assertTrue(idleUntil(() -> !shown(controller.get(), R.id.loading_layout)));
        return controller;
    }

    /**
     * Needs a grid that is laid out with at least one child. It returns the intent the shadow
     * recorded for the click and doesn't start it, so the caller decides whether to build the
     * preview.
     */
    private Intent tapFirstPicture(PicturesActivity gallery) {
        GridView grid = gallery.findViewById(R.id.pictures_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return shadowOf(gallery).getNextStartedActivity();
    }

    private PreviewActivity preview(Intent intent) {
        return track(Robolectric.buildActivity(PreviewActivity.class, intent).setup()).get();
    }

    /**
     * Opens the overflow menu and returns the newest dialog from ShadowDialog, which is the one
     * this click opened, after asserting that it is showing.
     */
    private static Dialog more(PreviewActivity preview) {
        preview.findViewById(R.id.more_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String uriAt(GridView grid, int position) {
        return ((Picture) grid.getAdapter().getItem(position)).getUri();
    }

    private static float[] values(ImageView view) {
        // The nine matrix entries, indexed with the Matrix constants MTRANS_X, MSCALE_X, MSKEW_Y
        // and so on.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * xy holds one x,y pair per pointer, and pointer ids are given in order from 0. For example,
     * (100, 100, 200, 100) makes two pointers, the second 100px to the right of the first. The
     * event is dispatched directly, with zero down and event times and unit pressure and size.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
