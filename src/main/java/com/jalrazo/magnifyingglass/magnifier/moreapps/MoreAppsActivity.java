/*
 * Screen listing other apps. Every tappable row and the back button share one listener that passes
 * the clicked view's ID to MoreAppsPresenter, which decides what to do. The activity hands itself
 * to the presenter as the MoreAppsView through which it is closed or used as a Context.
 */
package com.jalrazo.magnifyingglass.magnifier.moreapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.moreapps.presenter.MoreAppsPresenter;

public class MoreAppsActivity extends BaseActivity implements MoreAppsView{

    private MoreAppsPresenter presenter;

    /**
     * Reads the presenter only when a click happens, so wiring this listener to views before the
     * presenter exists is fine.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onViewClicked(v.getId());
        }
    };

    private void initPresenter() {
        presenter = new MoreAppsPresenter(this);
    }

    /**
     * Each ID registered here needs a matching case in MoreAppsPresenter.onViewClicked, or taps on
     * that view do nothing.
     */
    private void initViews() {
        setContentView(R.layout.activity_more_apps);
        findViewById(R.id.back_view).setOnClickListener(clickListener);
        findViewById(R.id.photo_collage_layout).setOnClickListener(clickListener);
        findViewById(R.id.flashlight_layout).setOnClickListener(clickListener);
        findViewById(R.id.led_banner_layout).setOnClickListener(clickListener);
        findViewById(R.id.sound_meter_layout).setOnClickListener(clickListener);
        findViewById(R.id.currency_converter_layout).setOnClickListener(clickListener);
        findViewById(R.id.qr_scanner_layout).setOnClickListener(clickListener);
        findViewById(R.id.unit_converter_layout).setOnClickListener(clickListener);
    }

    /**
     * Launches the screen from any activity; no extras are passed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MoreAppsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Views are inflated first and the presenter created second; both finish inside onCreate,
     * before any click can arrive.
     */
    private void initialize() {
        initViews();
        initPresenter();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }
}
