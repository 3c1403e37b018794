/*
 * Shows a full-screen rating prompt with two buttons. Their clicks go by view id to a
 * RatingPresenter, which closes the dialog through RatingView.close. The presenter is created
 * after the layout is set and records the shown time during construction, before show() is called.
 */
package com.jalrazo.magnifyingglass.magnifier.rating;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.rating.presenter.RatingPresenter;

public class RatingDialog extends Dialog implements RatingView {
    private RatingPresenter presenter;

    private TextView noButton;
    private TextView okButton;

    /**
     * The presenter is read at click time, so by then it has already been assigned in init.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onClick(v.getId());
        }
    };

    public RatingDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        init();
    }

    private void init() {
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new RatingPresenter(this);
        presenter.recordShownTime();
    }

    private void initViews() {
        setContentView(R.layout.rating_dialog);

        noButton = findViewById(R.id.no_view);
        noButton.setOnClickListener(clickListener);

        okButton = findViewById(R.id.ok_view);
        okButton.setOnClickListener(clickListener);
    }

    @Override
    public void close() {
        // Dismisses only a dialog that is showing, so a repeat call or a call before show does
        // nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();

        // After showing, the window is widened to match its parent in both width and height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }
}
