/*
 * During onCreate it has MainActivity start itself from this activity and then finishes, so this
 * screen does not stay in the back stack.
 */
package com.jalrazo.magnifyingglass.magnifier.launcher;

import android.os.Bundle;

import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.main.MainActivity;

/**
 * Launcher entry: opens the main screen and finishes.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.start(this);
        finish();
    }
}
