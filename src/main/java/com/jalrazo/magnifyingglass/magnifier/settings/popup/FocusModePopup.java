/*
 * Shows a drop-down menu for choosing the focus mode, picture or video. The constructor inflates
 * the layout, wires both rows to one click listener and builds the window; showPopup anchors it
 * under a view. A pick writes 0 (picture) or 1 (video) to AppPrefs, posts a FocusModeState holding
 * the same number, and closes the window.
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
import com.jalrazo.magnifyingglass.magnifier.settings.state.FocusModeState;

public class FocusModePopup {
    private TextView videoView;
    private TextView pictureView;
    private Context context;
    private PopupWindow popupWindow;

    /**
     * One listener serves both rows and dispatches on view id; a click from any other id is
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.picture_view:
                    setPictureMode();
                    break;
                case R.id.video_view:
                    setVideoMode();
                    break;
            }
        }
    };

    public FocusModePopup(Context context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        View content = LayoutInflater.from(context).inflate(R.layout.settings_focus_mode_popup_window, null, false);
        pictureView = content.findViewById(R.id.picture_view);
        pictureView.setOnClickListener(clickListener);
        videoView = content.findViewById(R.id.video_view);
        videoView.setOnClickListener(clickListener);
        popupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The transparent background lets outside touches dismiss the window, and since it takes
        // no focus the Back key stays with the activity.
        popupWindow.setFocusable(false);
    }

    private void setPictureMode() {
        // 0 means picture; SettingsPresenter maps 0 to the picture label and every other value to
        // the video label.
        AppPrefs.getInstance().setFocusMode(0);
        new FocusModeState(0).post();
        hidePopup();
    }

    private void setVideoMode() {
        AppPrefs.getInstance().setFocusMode(1);
        new FocusModeState(1).post();
        hidePopup();
    }

    /**
     * The isShowing check makes a call harmless after an outside touch has already closed the
     * window.
     */
    public void hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(View anchor, int xOff, int yOff) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }
}
