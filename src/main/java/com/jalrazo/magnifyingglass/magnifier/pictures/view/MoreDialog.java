/*
 * Dialog offering share and delete actions for one picture. Each tap on the root layout, the share
 * view or the delete view is passed by its id to a PictureActionHandler. That handler receives the
 * activity, the picture, the result launcher and this dialog as its host.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.presenter.PictureActionHandler;

public class MoreDialog extends Dialog implements MoreDialogHost {

    private Activity activity;
    private Picture picture;
    private RelativeLayout rootLayout;
    private TextView shareView;
    private TextView deleteView;
    /**
     * Reads presenter only when a click arrives, which is after the constructor has created it.
     */
    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onClick(view.getId());
        }
    };

    private PictureActionHandler presenter;
    private ActivityResultLauncher<IntentSenderRequest> launcher;

    public MoreDialog(Activity activity, Picture picture, ActivityResultLauncher<IntentSenderRequest> launcher) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        this.picture = picture;
        this.launcher = launcher;
        init();
    }

    /**
     * Views are set up before the handler is created. Both happen inside the constructor, so the
     * dialog is complete before it can be shown.
     */
    private void init() {
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new PictureActionHandler(activity, this, picture, launcher);
    }

    private void initViews() {
        setContentView(R.layout.pictures_more_dialog);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(clickListener);
        shareView = findViewById(R.id.share_view);
        shareView.setOnClickListener(clickListener);
        deleteView = findViewById(R.id.delete_view);
        deleteView.setOnClickListener(clickListener);
    }

    /**
     * Dismisses only while showing, so a second call does nothing.
     */
    @Override
    public void close() {
        if(isShowing()) {
            dismiss();
        }
    }
}
