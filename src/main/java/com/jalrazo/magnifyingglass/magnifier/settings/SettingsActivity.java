/*
 * Settings screen. Its rows share one click listener that forwards view ids to SettingsPresenter,
 * which writes texts and pro-row visibility back through the SettingsView methods. Focus-mode,
 * camera-sound, single-tap and billing-refresh events arrive over EventBus on the main thread and
 * are passed to the presenter. showAd loads a collapsible adaptive banner and, if that fails,
 * replaces it with a second ad unit. The ad area becomes visible on load only when
 * AdManager.canShowAd allows it. onDestroy releases the banner and the bus registration made at
 * creation.
 */
package com.jalrazo.magnifyingglass.magnifier.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.base.event.EventBusHelper;
import com.jalrazo.magnifyingglass.magnifier.billing.event.BillingRefreshEvent;
import com.jalrazo.magnifyingglass.magnifier.settings.presenter.SettingsPresenter;
import com.jalrazo.magnifyingglass.magnifier.settings.state.CameraSoundState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.FocusModeState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;
import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity implements SettingsView {
    /**
     * Assigned in initPresenter, after the views exist; the click listener reads it only when a
     * click happens.
     */
    private SettingsPresenter presenter;

    private ImageView backView;

    private LinearLayout proLayout;
    private LinearLayout focusModeLayout;
    private TextView focusModeView;
    private LinearLayout cameraSoundLayout;
    private TextView cameraSoundView;
    private LinearLayout singleTapLayout;
    private TextView singleTapView;
    private LinearLayout contactUsLayout;
    private LinearLayout shareLayout;

    private RelativeLayout adRootLayout;
    private RelativeLayout adLayout;
    private AdView bannerAdView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onItemClick(v.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Views are looked up first, so the fields are set before the presenter is created.
     * Registration comes last, so this screen gets bus events only after the presenter's first
     * onResume and updateSettings.
     */
    private void init() {
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new SettingsPresenter(this);
        presenter.onResume();
        presenter.updateSettings();
        EventBusHelper.register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_settings);

        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(clickListener);

        proLayout = findViewById(R.id.pro_layout);
        proLayout.setOnClickListener(clickListener);

        focusModeLayout = findViewById(R.id.focus_mode_layout);
        focusModeLayout.setOnClickListener(clickListener);

        focusModeView = findViewById(R.id.focus_mode_view);

        cameraSoundLayout = findViewById(R.id.camera_sound_layout);
        cameraSoundLayout.setOnClickListener(clickListener);
        cameraSoundView = findViewById(R.id.camera_sound_view);

        singleTapLayout = findViewById(R.id.single_tap_layout);
        singleTapLayout.setOnClickListener(clickListener);
        singleTapView = findViewById(R.id.single_tap_view);

        // Only the listener is needed for this row, so no field keeps it.
        findViewById(R.id.more_apps_layout).setOnClickListener(clickListener);

        contactUsLayout = findViewById(R.id.contact_us_layout);
        contactUsLayout.setOnClickListener(clickListener);

        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(clickListener);

        // The ad root is made visible only from an onAdLoaded callback and hidden by hideAdRoot.
        adRootLayout = findViewById(R.id.ad_root_layout);
        adLayout = findViewById(R.id.ad_layout);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void setSingleTapText(String text) {
        singleTapView.setText(text);
    }

    @Override
    public void setProVisibility(int visibility) {
        proLayout.setVisibility(visibility);
    }

    @Override
    public View getFocusModeView() {
        return focusModeView;
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Destroys any earlier banner and clears the container first, so at most one AdView sits in it
     * and a repeated showAd replaces the old banner. The width is truncated to an int: 1080
     * divided by a density of 2.625 gives 411.43, passed as 411.
     */
    private void loadPrimaryBanner() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();

        // Ad size for the screen width in dp
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));

        Bundle extras = new Bundle();
        // Asks AdMob for a collapsible banner anchored at the bottom.
        extras.putString("collapsible", "bottom");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        // On load, the container is shown only if ads are allowed. On failure, this view is
        // swapped for the fallback unit.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!AdManager.canShowAd()) {
                    return;
                }
                adRootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadFallbackBanner();
            }
        });
        adView.loadAd(adRequest);

        adLayout.addView(adView);
        bannerAdView = adView;
    }

    /**
     * Same setup as the primary banner with a different unit id. No failure handler is set, so a
     * failed fallback ends the chain: no further load starts and the root's visibility is left as
     * it was.
     */
    private void loadFallbackBanner() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();

        // Ad size for the screen width in dp
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));

        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!AdManager.canShowAd()) {
                    return;
                }
                adRootLayout.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        adLayout.addView(adView);
        bannerAdView = adView;
    }

    @Override
    public void showAd() {
        loadPrimaryBanner();
    }

    /**
     * Only hides the container; the banner stays in place until it is replaced or destroyed.
     */
    @Override
    public void hideAdRoot() {
        adRootLayout.setVisibility(View.GONE);
    }

    @Override
    public View getCameraSoundView() {
        return cameraSoundView;
    }

    /**
     * Repeats the presenter's onResume call from creation so the screen reflects the new billing
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRefreshFinishEvent(BillingRefreshEvent event) {
        presenter.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraSoundEvent(CameraSoundState state) {
        presenter.onCameraSoundState(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusModeEvent(FocusModeState state) {
        presenter.onFocusModeState(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleTapEvent(SingleTapState state) {
        presenter.onSingleTapState(state);
    }

    @Override
    public View getSingleTapView() {
        return singleTapView;
    }

    @Override
    public void setCameraSoundText(String text) {
        cameraSoundView.setText(text);
    }

    @Override
    public void setFocusModeText(String text) {
        focusModeView.setText(text);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Pairs with initPresenter's registration and with the banner created by showAd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        EventBusHelper.unregister(this);
    }
}
