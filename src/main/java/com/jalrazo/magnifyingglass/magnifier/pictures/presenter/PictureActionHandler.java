/*
 * Carries out the actions from a picture's options dialog. onClick maps a view id to close, delete
 * or share, and each of these ends by closing the dialog through MoreDialogHost. On Android 10 (Q)
 * and later, delete goes through the ContentResolver on the picture's content URI. If that throws
 * a SecurityException, a system confirmation request is handed to the supplied
 * ActivityResultLauncher. Before Android 10 it deletes the file at the picture's path. After a
 * direct deletion, post() on a new PicturesListFragment signals that the list should reload.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.presenter;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.list.PicturesListFragment;
import com.jalrazo.magnifyingglass.magnifier.pictures.view.MoreDialogHost;

import java.io.File;
import java.util.ArrayList;

public class PictureActionHandler {

    private Activity activity;
    private MoreDialogHost view;
    private Picture picture;
    private ActivityResultLauncher<IntentSenderRequest> resultLauncher;

    public PictureActionHandler(Activity activity, MoreDialogHost view, Picture picture, ActivityResultLauncher<IntentSenderRequest> resultLauncher) {
        this.activity = activity;
        this.view = view;
        this.picture = picture;
        this.resultLauncher = resultLauncher;
    }

    private void deleteFile() {
        try {
            // A null picture leaves the file untouched; delete() still closes the dialog
            // afterwards.
            if (picture == null) return;

            File file = new File(picture.getPath());
            if (file.exists()) {
                file.delete();
                new PicturesListFragment().post();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void deleteFromMediaStore() {
        Uri uri = getPictureUri();
        if (uri == null) return;

        PendingIntent pendingIntent = null;
        ContentResolver resolver = this.activity.getContentResolver();
        try {
            // Notification happens only when this call returns; the confirmation path below does
            // not post, so any reload after the user confirms depends on the launcher's result
            // handler.
            resolver.delete(uri, null, null);
            new PicturesListFragment().post();
        } catch (SecurityException e) {
            // Without write access the user has to confirm the deletion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android 11 (R) and later, a delete request is built for a list holding just
                // this URI.
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(resolver, uris);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                pendingIntent = ((RecoverableSecurityException) e).getUserAction().getActionIntent();
            }

            // On Android 10 with a plain SecurityException, pendingIntent stays null, so nothing
            // is launched and the picture remains.
            if (pendingIntent != null) {
                IntentSender intentSender = pendingIntent.getIntentSender();
                IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender)
                        .build();
                resultLauncher.launch(request);
            }
        }
    }

    /**
     * Returns null when the picture is null, its uri is empty, or parsing throws.
     */
    private Uri getPictureUri() {
        try {
            if (picture != null) {
                String uri = picture.getUri();
                if (!TextUtils.isEmpty(uri)) {
                    return Uri.parse(uri);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * The dialog closes right after deletion starts, even while a system confirmation is still
     * showing.
     */
    private void delete() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteFromMediaStore();
        } else {
            deleteFile();
        }
        view.close();
    }

    private void close() {
        view.close();
    }

    private void share() {
        if (picture != null) {
            try {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = Uri.parse(picture.getUri());
                } else {
                    File file = new File(picture.getPath());
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK lets startActivity work even if the context from the view is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                view.getContext().startActivity(Intent.createChooser(intent, MagnifierApplication.getInstance().getString(R.string.settings_share_to)));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Closes the dialog whether sharing succeeded, failed, or the picture was null.
        view.close();
    }

    /**
     * Ids other than these three are ignored.
     */
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.root_layout:
                close();
                break;
            case R.id.delete_view:
                delete();
                break;
            case R.id.share_view:
                share();
                break;
        }
    }
}
