/*
 * Gallery screen that shows saved pictures in a grid and a banner ad at the bottom.
 * PicturesPresenter drives it through the PicturesView callbacks: it switches between loading,
 * empty and grid states, sets the storage path text and asks for the ad. Tapping a grid item asks
 * the presenter to open a preview. The screen reloads its pictures when an EventBus event of type
 * PicturesListFragment arrives, and refreshes on every resume. The current AdView is kept in a
 * field so that a reload or onDestroy can destroy it.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.base.event.EventBusHelper;
import com.jalrazo.magnifyingglass.magnifier.pictures.adapter.PictureAdapter;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.list.PicturesListFragment;
import com.jalrazo.magnifyingglass.magnifier.pictures.presenter.PicturesPresenter;
import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicturesActivity extends BaseActivity implements PicturesView {

    private ImageView backButton;
    private View background;
    private TextView pathNameView;
    private TextView pathValueView;
    private GridView picturesGrid;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    private RelativeLayout adRootLayout;
    private RelativeLayout adLayout;
    private AdView bannerAdView;

    /**
     * Holds the picture list shown in the grid; item taps resolve the Picture through it by
     * position.
     */
    private PictureAdapter adapter;

    private PicturesPresenter presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onClick(v.getId());
        }
    };

    /**
     * The grid position is passed straight to adapter.getItem, so the adapter must hold the same
     * list the grid is showing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            presenter.openPreview(adapter.getItem(position));
        }
    };

    /**
     * Registers with EventBus before the presenter starts, so a delete event posted during init is
     * not missed; onDestroy unregisters.
     */
    private void initPresenter() {
        EventBusHelper.register(this);
        presenter = new PicturesPresenter(this);
        presenter.init();
    }

    private void initViews() {
        setContentView(R.layout.activity_pictures);
        backButton = findViewById(R.id.back_view);
        backButton.setOnClickListener(clickListener);
        background = findViewById(R.id.bg_view);
        pathNameView = findViewById(R.id.path_name_view);
        // The label's measured width is only known after layout, so the adjustment is posted to
        // run after the first layout pass.
        pathNameView.post(new Runnable() {
            @Override
            public void run() {
                int pathNameWidth = pathNameView.getMeasuredWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
                // The background is made as wide as the path label plus ScreenUtils.dpToPx(2).
                layoutParams.width = pathNameWidth + ScreenUtils.dpToPx(2);
                background.setLayoutParams(layoutParams);
            }
        });
        pathValueView = findViewById(R.id.path_value_view);
        picturesGrid = findViewById(R.id.pictures_view);
        picturesGrid.setOnItemClickListener(itemClickListener);
        // Created and attached before the presenter exists, so showPictures always finds an
        // adapter.
        adapter = new PictureAdapter(this);
        picturesGrid.setAdapter(adapter);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyLayout = findViewById(R.id.empty_layout);

        adRootLayout = findViewById(R.id.ad_root_layout);
        adLayout = findViewById(R.id.ad_layout);
    }

    /**
     * Any earlier AdView is destroyed and removed first, so each call leaves exactly one banner in
     * the container.
     */
    private void loadBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();
        // Determine the screen width to use for the ad width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));

        // The "collapsible" extra with value "bottom", sent through the AdMob adapter, asks for a
        // collapsible banner anchored at the bottom.
        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = adBuilder.build();

        AdView adView = new AdView(this);// Create an AdView and set the ad unit ID on it.
        adView.setAdSize(adSize);
        adView.setAdUnitId("<PICTURES_BANNER_AD_UNIT_ID>");// Set the ad unit ID.

        // If the primary unit fails, the fallback unit is tried once. On success the ad area is
        // shown only when AdManager.canShowAd allows it; otherwise the ad root keeps the
        // visibility the layout gave it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadFallbackAd();
            }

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
        // Kept so that the next load, or onDestroy, can release this view.
        bannerAdView = adView;
    }

    /**
     * Same steps as loadBannerAd but with the fallback unit. There is no failure handler, so a
     * failed fallback stops the chain and the ad root stays as it is.
     */
    private void loadFallbackAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        adLayout.removeAllViews();
        // Determine the screen width to use for the ad width.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (ScreenUtils.getScreenWidth() / getResources().getDisplayMetrics().density));

        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = adBuilder.build();

        AdView adView = new AdView(this);// Create an AdView and set the ad unit ID on it.
        adView.setAdSize(adSize);
        adView.setAdUnitId("<PICTURES_FALLBACK_BANNER_AD_UNIT_ID>");// Set the ad unit ID.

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

    public static void start(Context context) {
        Intent intent = new Intent(context, PicturesActivity.class);
        context.startActivity(intent);
    }

    /**
     * The views must exist before the presenter is built, because the presenter's callbacks update
     * these widgets.
     */
    private void initialize() {
        initViews();
        initPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * showEmptyState, showPictures and showLoading each make exactly one of grid, loading and
     * empty visible and hide the other two.
     */
    @Override
    public void showEmptyState() {
        picturesGrid.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPath(String path) {
        pathValueView.setText(path);
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void loadAd() {
        loadBannerAd();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showPictures(List<Picture> pictures) {
        adapter.setPictures(pictures);
        picturesGrid.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        picturesGrid.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * EventBus routes events by parameter type, so any posted PicturesListFragment object triggers
     * a reload, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletePictureEvent(PicturesListFragment fragment) {
        presenter.loadPictures();
    }

    /**
     * Releases the banner and stops receiving events; otherwise the registration would hold on to
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Runs after onCreate as well as on every return to the screen, so the presenter refreshes
     * once at startup and again each time the user comes back, for example from a preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();
    }

}
