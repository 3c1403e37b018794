/*
 * Drives the single-picture preview. init reads the Picture serialized under the "PICTURE" extra
 * and closes the page if the intent or the extra is missing. Otherwise it displays the picture
 * and, when allowed, loads an ad. The more button opens MoreDialog with that picture and the
 * view's delete launcher, so init must run before onClick.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.presenter;

import android.content.Intent;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.pictures.PreviewScreen;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.view.MoreDialog;

public class PreviewPresenter {

    private PreviewScreen view;
    private Picture picture;

    public PreviewPresenter(PreviewScreen view) {
        this.view = view;
    }

    private void finish() {
        view.finishPage();
    }

    /**
     * Passes the launcher so a delete needing user confirmation can be started from the dialog.
     */
    private void showMoreDialog() {
        new MoreDialog(view.getActivity(), picture, view.getDeleteLauncher()).show();
    }

    public void init(Intent intent) {
        if (intent == null) {
            view.finishPage();
            return;
        }
        // The cast relies on the sender storing a Picture under this exact key.
        picture = (Picture) intent.getSerializableExtra("PICTURE");
        if (picture == null) {
            view.finishPage();
            return;
        }
        view.showPicture(picture);
        if (AdManager.canShowAd()) {
            view.loadAd();
        }
    }

    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.back_view:
                finish();
                break;
            case R.id.more_view:
                showMoreDialog();
                break;
        }
    }
}
