/*
 * Shows a drop-down menu choosing what a single tap does: nothing or focus. The constructor
 * inflates the layout, wires both rows to a shared listener and builds the window; showPopup
 * places it under an anchor view. A choice stores 0 (none) or 1 (focus) in AppPrefs, posts a
 * SingleTapState carrying that number, then hides the window.
 */
package com.jalrazo.magnifyingglass.magnifier.settings.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;

public class SingleTapPopup {
    private TextView noneView;
    private TextView focusView;
    private Context context;
    private PopupWindow popupWindow;

    /**
     * Dispatches on view id; taps on any view other than the two rows fall through and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.none_view:
                    selectNoneTap();
                    break;
                case R.id.focus_view:
                    selectFocusTap();
                    break;
            }
        }
    };

    public SingleTapPopup(Context context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        View content = LayoutInflater.from(context).inflate(R.layout.settings_single_tap_popup_window, null, false);
        noneView = content.findViewById(R.id.none_view);
        noneView.setOnClickListener(clickListener);
        focusView = content.findViewById(R.id.focus_view);
        focusView.setOnClickListener(clickListener);
        popupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The transparent background drawable is what lets an outside touch dismiss the window;
        // not focusable keeps focus with the activity.
        popupWindow.setFocusable(false);
    }

    private void selectFocusTap() {
        // 1 selects focus on tap; SettingsPresenter shows a label only for 0 and 1, so these two
        // values are the ones it understands.
        AppPrefs.getInstance().setSingleTap(1);
        new SingleTapState(1).post();
        hidePopup();
    }

    private void selectNoneTap() {
        AppPrefs.getInstance().setSingleTap(0);
        new SingleTapState(0).post();
        hidePopup();
    }

    public void hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Skips showing when already visible, so the same instance is never shown twice at once.
     */
    public void showPopup(View anchor, int xOff, int yOff) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }
}
