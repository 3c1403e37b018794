/*
 * Handles the rating dialog's buttons. "No" just closes the dialog. "Ok" opens the store page for
 * the app's own package, stores the rated flag, then closes. recordShownTime stores the current
 * time in milliseconds. Unknown ids are ignored.
 */
package com.jalrazo.magnifyingglass.magnifier.rating.presenter;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.rating.RatingView;
import com.jalrazo.magnifyingglass.magnifier.rating.util.StoreLauncher;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;

public class RatingPresenter {

    private RatingView view;

    public RatingPresenter(RatingView view) {
        this.view = view;
    }

    private void onNoClicked() {
        view.close();
    }

    private void onOkClicked() {
        StoreLauncher.open(view.getContext(), view.getContext().getPackageName());

        AppPrefs.getInstance().setRated(true);

        view.close();
    }


    public void recordShownTime() {
        AppPrefs.getInstance().setRatingShownTime(System.currentTimeMillis());
    }

    public void onClick(int id) {
        switch (id) {
            case R.id.no_view:
                onNoClicked();
                break;
            case R.id.ok_view:
                onOkClicked();
                break;
        }
    }
}
