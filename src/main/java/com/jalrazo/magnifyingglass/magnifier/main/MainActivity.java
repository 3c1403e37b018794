/*
 * Hosts the magnifier camera screen. It binds the camera view, the toolbar, the zoom,
 * white-balance and brightness panels and a banner slot, then hands each user action to a
 * MainPresenter and carries out the presenter's commands through the MainView methods. Clicks,
 * seek-bar moves, camera callbacks and EventBus setting events all flow into the presenter, which
 * calls back here to change views or the camera. Views are bound before the presenter is made, and
 * the presenter is made before EventBus registration. Camera calls are wrapped so that a thrown
 * exception is logged through ErrorLogger instead of ending the screen.
 */
package com.jalrazo.magnifyingglass.magnifier.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.base.event.EventBusHelper;
import com.jalrazo.magnifyingglass.magnifier.billing.event.BillingRefreshEvent;
import com.jalrazo.magnifyingglass.magnifier.main.presenter.MainPresenter;
import com.jalrazo.magnifyingglass.magnifier.settings.state.CameraSoundState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.FocusModeState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.util.PermissionUtils;
import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MainView {

    /**
     * Created in initPresenter. Every listener and subscriber below dereferences it, so they rely
     * on init having run first.
     */
    private MainPresenter presenter;

    /**
     * Forwards camera callbacks to the presenter. It is attached to cameraView in initViews.
     */
    private CameraListener cameraListener = new CameraListener() {

        @Override
        public void onPictureTaken(PictureResult result) {
            presenter.onPictureCaptured(result);
        }

        @Override
        public void onCameraOpened(CameraOptions options) {
            try {
                // The exposure correction is read only now that the camera is open, and it is
                // passed along with the capability options. restoreSettings runs second, after the
                // presenter has the options for this camera.
                presenter.onCameraOpened(cameraView.getExposureCorrection(), options);
                presenter.restoreSettings();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // This sits outside the try, so the play icon is shown even when a presenter call
            // throws.
            showPlayButton();
        }

        @Override
        public void onZoomChanged(float newZoom, float[] bounds, PointF[] fingerPoints) {
            presenter.onZoomChanged(newZoom, bounds, fingerPoints);
        }
    };
    private CameraView cameraView;

    /**
     * One listener is shared by the five toolbar toggles, take-picture, pictures, back, reverse,
     * settings and the five filter layouts. The presenter tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.onToolbarClick(v.getId());
        }
    };
    private ImageView backView;
    private ImageView reverseView;
    private LinearLayout zoomLayout;

    private TextView zoomStartView;

    /**
     * fromUser is passed on so the presenter can tell a drag from the setProgress call in
     * setZoomLevel. Android reports that call with fromUser false.
     */
    private SeekBar.OnSeekBarChangeListener zoomSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onZoomSliderChanged(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    private SeekBar zoomSeekBar;

    private TextView zoomEndView;

    private LinearLayout filterLayout;

    private RelativeLayout filterNormalLayout;
    private ImageView filterNormalSelectedView;
    private RelativeLayout filterIncandescentLayout;
    private ImageView filterIncandescentSelectedView;
    private RelativeLayout filterFluorescentLayout;
    private ImageView filterFluorescentSelectedView;
    private RelativeLayout filterCloudyLayout;
    private ImageView filterCloudySelectedView;
    private RelativeLayout filterDaylightLayout;
    private ImageView filterDaylightSelectedView;

    private LinearLayout brightnessLayout;
    private SeekBar brightnessSeekBar;
    /**
     * fromUser likewise separates a user drag from setBrightnessProgress, which arrives with
     * fromUser false.
     */
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onBrightnessChanged(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private HorizontalScrollView horizontalScrollView;

    private ImageView zoomView;
    private ImageView flashlightView;
    private ImageView playPauseView;
    private ImageView takePictureView;
    private ImageView picturesView;
    private ImageView filterView;
    private ImageView brightnessView;

    private ImageView settingsView;

    private RelativeLayout adLayout;
    private AdView bannerAdView;

    /**
     * Clears the highlight of the five toggle buttons, play/pause included, and leaves panel
     * visibility untouched. Callers run it first and then set their own highlight; in the reverse
     * order the new highlight would be wiped.
     */
    private void resetSelectionBackgrounds() {
        zoomView.setBackgroundColor(Color.TRANSPARENT);
        flashlightView.setBackgroundColor(Color.TRANSPARENT);
        playPauseView.setBackgroundColor(Color.TRANSPARENT);
        filterView.setBackgroundColor(Color.TRANSPARENT);
        brightnessView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Hides every white-balance check mark so that each select method can then show exactly one.
     */
    private void hideFilterSelections() {
        filterNormalSelectedView.setVisibility(View.GONE);
        filterIncandescentSelectedView.setVisibility(View.GONE);
        filterFluorescentSelectedView.setVisibility(View.GONE);
        filterCloudySelectedView.setVisibility(View.GONE);
        filterDaylightSelectedView.setVisibility(View.GONE);
    }

    private void initPresenter() {
        // Created after initViews, so the views exist by the time the presenter can call back into
        // this activity.
        presenter = new MainPresenter(this);

        // Registered only after presenter is set, because each @Subscribe method forwards to it.
        EventBusHelper.register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_main);

        // If this setup throws, the error is logged and the rest of the screen is still built.
        // Later camera calls are each wrapped the same way.
        try {
            cameraView = findViewById(R.id.camera_view);
            // The camera view does not ask for permission itself. onResume checks it through the
            // presenter, and PermissionUtils handles the result.
            cameraView.setRequestPermissions(false);
            // Ties the opening and closing of the camera to this activity's lifecycle.
            cameraView.setLifecycleOwner(this);
            cameraView.addCameraListener(cameraListener);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(clickListener);

        reverseView = findViewById(R.id.reverse_view);
        reverseView.setOnClickListener(clickListener);

        zoomLayout = findViewById(R.id.zoom_layout);
        zoomStartView = findViewById(R.id.zoom_start_view);
        // These are the range labels. The start label shows 1 here and is rewritten by
        // setZoomLevel as level + 1; the end label stays at 10.
        zoomStartView.setText(String.format(getString(R.string.zoom_value), 1));

        zoomSeekBar = findViewById(R.id.zoom_seek_bar);
        zoomSeekBar.setOnSeekBarChangeListener(zoomSeekListener);

        zoomEndView = findViewById(R.id.zoom_end_view);
        zoomEndView.setText(String.format(getString(R.string.zoom_value), 10));

        filterLayout = findViewById(R.id.filter_layout);

        filterNormalLayout = findViewById(R.id.filter_normal_layout);
        filterNormalLayout.setOnClickListener(clickListener);
        filterNormalSelectedView = findViewById(R.id.filter_normal_selected_view);

        filterIncandescentLayout = findViewById(R.id.filter_incandescent_layout);
        filterIncandescentLayout.setOnClickListener(clickListener);
        filterIncandescentSelectedView = findViewById(R.id.filter_incandescent_selected_view);

        filterFluorescentLayout = findViewById(R.id.filter_fluorescent_layout);
        filterFluorescentLayout.setOnClickListener(clickListener);
        filterFluorescentSelectedView = findViewById(R.id.filter_fluorescent_selected_view);

        filterCloudyLayout = findViewById(R.id.filter_cloudy_layout);
        filterCloudyLayout.setOnClickListener(clickListener);
        filterCloudySelectedView = findViewById(R.id.filter_cloudy_selected_view);

        filterDaylightLayout = findViewById(R.id.filter_daylight_layout);
        filterDaylightLayout.setOnClickListener(clickListener);
        filterDaylightSelectedView = findViewById(R.id.filter_daylight_selected_view);

        brightnessLayout = findViewById(R.id.brightness_layout);
        brightnessSeekBar = findViewById(R.id.brightness_seek_bar);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekListener);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        zoomView = findViewById(R.id.zoom_view);
        zoomView.setOnClickListener(clickListener);
        flashlightView = findViewById(R.id.flashlight_view);
        flashlightView.setOnClickListener(clickListener);
        playPauseView = findViewById(R.id.play_pause_view);
        playPauseView.setOnClickListener(clickListener);
        takePictureView = findViewById(R.id.take_picture_view);
        takePictureView.setOnClickListener(clickListener);
        picturesView = findViewById(R.id.pictures_view);
        picturesView.setOnClickListener(clickListener);
        filterView = findViewById(R.id.filter_view);
        filterView.setOnClickListener(clickListener);
        brightnessView = findViewById(R.id.brightness_view);
        brightnessView.setOnClickListener(clickListener);

        settingsView = findViewById(R.id.settings_view);
        settingsView.setOnClickListener(clickListener);

        adLayout = findViewById(R.id.ad_layout);
    }

    /**
     * removeAllViews keeps at most one AdView in adLayout. This also drops a previous banner, once
     * destroyed, when loadAd is called again.
     */
    private void loadFirstBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();

        // Adaptive banner width is given in dp: screen pixels divided by density, then truncated.
        // Example: 1080 px at density 2.625 gives 411.43, which is cast to 411.
        AdSize adSize = AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        adView.setAdListener(new AdListener() {
            // Falls back to the second banner unit when this one fails to load.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadSecondBannerAd();
            }

            @Override
            public void onAdLoaded() {
                // The slot is made visible only when AdManager allows ads. Otherwise it keeps its
                // current visibility, so a GONE set by hideAd stays in force.
                if (!AdManager.canShowAd()) {
                    return;
                }
                adLayout.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The view is added right away, before loading finishes. What the user sees is governed by
        // adLayout's visibility.
        adLayout.addView(adView);
        // Kept so that the next load or onDestroy can destroy it.
        bannerAdView = adView;
    }

    /**
     * Same steps as loadFirstBannerAd, but with the fallback unit. Its listener handles only
     * onAdLoaded, so a failure here ends the chain with no further retry.
     */
    private void loadSecondBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();

        AdSize adSize = AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId("YOUR_FALLBACK_BANNER_AD_UNIT_ID");

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!AdManager.canShowAd()) {
                    return;
                }
                adLayout.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adLayout.addView(adView);
        bannerAdView = adView;
    }

    private void showPauseButton() {
        // Pause icon on the selected background, shown while the camera is closed (see
        // closeCamera).
        playPauseView.setImageResource(R.mipmap.main_pause);
        playPauseView.setBackgroundResource(R.drawable.main_selected_bg);
    }

    private void showPlayButton() {
        // Play icon with no highlight, shown while the camera is open.
        playPauseView.setImageResource(R.mipmap.main_play);
        playPauseView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when the given context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void init() {
        // Views first, then the presenter and EventBus; see initPresenter for why.
        initViews();
        initPresenter();
    }

    @Override
    public void showBrightnessPanel() {
        // Reset before highlighting so that only this button is marked. The other panels'
        // visibility is not changed here.
        resetSelectionBackgrounds();
        brightnessLayout.setVisibility(View.VISIBLE);
        brightnessView.setBackgroundResource(R.drawable.main_selected_bg);
    }

    @Override
    public void takePicture() {
        try {
            // The result arrives later in cameraListener.onPictureTaken, which passes it to the
            // presenter.
            cameraView.takePicture();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setPlaySounds(boolean playSounds) {
        try {
            cameraView.setPlaySounds(playSounds);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setCameraMode(Mode mode) {
        try {
            cameraView.setMode(mode);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showZoomPanel() {
        resetSelectionBackgrounds();

        zoomLayout.setVisibility(View.VISIBLE);
        zoomView.setBackgroundResource(R.drawable.main_selected_bg);
    }

    @Override
    public void setCameraFacing(Facing facing) {
        try {
            cameraView.setFacing(facing);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean isCameraOpened() {
        // Reads false when the call throws, the same rule as isTakingPicture.
        try {
            return cameraView.isOpened();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    @Override
    public void hideBrightnessPanel() {
        resetSelectionBackgrounds();
        brightnessLayout.setVisibility(View.GONE);
        brightnessView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void selectWhiteBalanceAuto() {
        // Hide all marks, then show this one. Every selectWhiteBalance method follows this
        // pattern, which keeps exactly one mark visible.
        hideFilterSelections();
        filterNormalSelectedView.setVisibility(View.VISIBLE);

        try {
            cameraView.setWhiteBalance(WhiteBalance.AUTO);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void selectWhiteBalanceCloudy() {
        hideFilterSelections();
        filterCloudySelectedView.setVisibility(View.VISIBLE);

        try {
            cameraView.setWhiteBalance(WhiteBalance.CLOUDY);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void selectWhiteBalanceDaylight() {
        hideFilterSelections();
        filterDaylightSelectedView.setVisibility(View.VISIBLE);

        try {
            cameraView.setWhiteBalance(WhiteBalance.DAYLIGHT);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setZoomLevel(int level) {
        // The label is one-based while the level is zero-based: level 0 shows 1 and level 9 shows
        // 10. Changing progress fires zoomSeekListener with fromUser false.
        zoomStartView.setText(String.format(getString(R.string.zoom_value), level + 1));
        zoomSeekBar.setProgress(level);
    }

    @Override
    public void turnOnFlash() {
        resetSelectionBackgrounds();
        // The reset first also clears play/pause and any open panel's button highlight, leaving
        // only the flashlight marked.
        flashlightView.setBackgroundResource(R.drawable.main_selected_bg);

        try {
            // TORCH keeps the light on continuously instead of flashing at capture.
            cameraView.setFlash(Flash.TORCH);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void loadAd() {
        // Destroys and replaces any current banner; see loadFirstBannerAd.
        loadFirstBannerAd();
    }

    @Override
    public void turnOffFlash() {
        resetSelectionBackgrounds();
        flashlightView.setBackgroundColor(Color.TRANSPARENT);

        try {
            cameraView.setFlash(Flash.OFF);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void hideAd() {
        // Only hides the slot. The AdView stays attached and loaded.
        adLayout.setVisibility(View.GONE);
    }

    @Override
    public void setBrightnessMax(int max) {
        // SeekBar clamps progress to its current max, so this must run before
        // setBrightnessProgress for any value above the old max.
        brightnessSeekBar.setMax(max);
    }

    @Override
    public void openCamera() {
        resetSelectionBackgrounds();
        // The open state uses the play icon. onCameraOpened shows it again once the camera reports
        // open.
        showPlayButton();
        try {
            cameraView.open();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void closeCamera() {
        resetSelectionBackgrounds();
        // Order matters here. resetSelectionBackgrounds also clears play/pause, so the pause
        // highlight has to be set after it.
        showPauseButton();
        try {
            cameraView.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * This returns false when the call throws, so a failed cameraView reads as not taking a picture.
     */
    @Override
    public boolean isTakingPicture() {
        try {
            return cameraView.isTakingPicture();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    @Override
    public void setExposure(int exposure) {
        try {
            // The int is widened to the float that setExposureCorrection takes.
            cameraView.setExposureCorrection(exposure);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void applyZoom(int zoomLevel) {
        // Updates the label and slider first. The slider change comes back through
        // zoomSeekListener with fromUser false.
        setZoomLevel(zoomLevel);

        try {
            // Maps the integer level onto CameraView's 0 to 1 zoom range: level 4 gives 0.4f and
            // level 10 gives 1.0f.
            cameraView.setZoom(zoomLevel * 0.1f);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void selectWhiteBalanceIncandescent() {
        hideFilterSelections();
        filterIncandescentSelectedView.setVisibility(View.VISIBLE);

        try {
            cameraView.setWhiteBalance(WhiteBalance.INCANDESCENT);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showFilterPanel() {
        resetSelectionBackgrounds();

        filterLayout.setVisibility(View.VISIBLE);
        filterView.setBackgroundResource(R.drawable.main_selected_bg);
    }

    @Override
    public void hideFilterPanel() {
        resetSelectionBackgrounds();

        filterLayout.setVisibility(View.GONE);
        filterView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void hideZoomPanel() {
        resetSelectionBackgrounds();
        zoomLayout.setVisibility(View.GONE);
        zoomView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setBrightnessProgress(int progress) {
        brightnessSeekBar.setProgress(progress);
    }

    /**
     * MAIN thread delivery lets the presenter touch views from these handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRefreshFinishEvent(BillingRefreshEvent event) {
        presenter.onBillingRefreshed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraSoundEvent(CameraSoundState cameraSoundState) {
        presenter.onCameraSoundSettingChanged(cameraSoundState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner so the AdView releases its resources, then unregisters so this
        // destroyed activity receives no more events.
        super.onDestroy();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusModeEvent(FocusModeState focusModeState) {
        presenter.onModeSettingChanged(focusModeState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils processes the grant results, since the camera view was told not to
        // request permission itself.
        PermissionUtils.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is checked on every resume, before the presenter's own resume work.
        presenter.checkCameraPermission();
        presenter.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleTapEvent(SingleTapState singleTapState) {
        presenter.onGestureSettingChanged(singleTapState);
    }

    @Override
    public void setTapAction(GestureAction action) {
        try {
            // Rebinds a single tap on the preview to the given action.
            cameraView.mapGesture(Gesture.TAP, action);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void scrollFilterToEnd() {
        // Posted so the scroll runs after the pending layout pass, once the content width is
        // known.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                // In right-to-left layouts the end of the list is on the left.
                if (ViewCompat
                        .getLayoutDirection(horizontalScrollView) == View.LAYOUT_DIRECTION_RTL) {
                    horizontalScrollView.fullScroll(View.FOCUS_LEFT);
                } else {
                    horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }

    @Override
    public void selectWhiteBalanceFluorescent() {
        hideFilterSelections();
        filterFluorescentSelectedView.setVisibility(View.VISIBLE);

        try {
            cameraView.setWhiteBalance(WhiteBalance.FLUORESCENT);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
