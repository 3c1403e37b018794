/*
 * A dialog that fills the whole screen with the taking-picture layout, styled by CommonDialogStyle
 * and shown while a picture is being taken.
 */
package com.jalrazo.magnifyingglass.magnifier.main.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrazo.magnifyingglass.magnifier.R;

public class TakingPictureDialog extends Dialog {

    public TakingPictureDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.taking_picture_dialog);
        // Runs after setContentView so that the window exists and is sized to match its parent in
        // both directions, instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
