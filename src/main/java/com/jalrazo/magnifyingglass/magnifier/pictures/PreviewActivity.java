/*
 * Full-screen view of one picture, passed in the intent under "PICTURE". PreviewPresenter reads
 * the intent, then calls back through PreviewScreen to display the picture, load the ad or close
 * the screen; back and more button clicks go to it by view ID. The screen also owns an
 * IntentSender launcher that the presenter can use for deletion; a RESULT_OK from it leads to the
 * delete event that closes this screen. Banner and fallback ads work as on the gallery screen.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.base.event.EventBusHelper;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.list.PicturesListFragment;
import com.jalrazo.magnifyingglass.magnifier.pictures.presenter.PreviewPresenter;
import com.jalrazo.magnifyingglass.magnifier.pictures.view.PreviewView;
import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewActivity extends BaseActivity implements PreviewScreen {

    private ImageView backButton;
    private ImageView moreButton;

    private PreviewView previewView;

    private RelativeLayout adRootLayout;
    private RelativeLayout adLayout;
    private AdView bannerAdView;

    private PreviewPresenter presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onClick(v.getId());
        }
    };

    /**
     * Registered as a field initializer, so it is in place before the activity is started, as the
     * Activity Result API requires. On RESULT_OK it calls post() on a new PicturesListFragment,
     * the type that this screen and the gallery subscribe to.
     */
    private ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            new PicturesListFragment().post();
        }
    });

    /**
     * Registers with EventBus first, then the presenter reads the Picture from the launching
     * intent.
     */
    private void initPresenter() {
        EventBusHelper.register(this);
        presenter = new PreviewPresenter(this);
        presenter.init(getIntent());
    }

    private void initViews() {
        setContentView(R.layout.activity_preview);
        backButton = findViewById(R.id.back_view);
        backButton.setOnClickListener(clickListener);
        moreButton = findViewById(R.id.more_view);
        moreButton.setOnClickListener(clickListener);
        previewView = findViewById(R.id.preview_view);

        adRootLayout = findViewById(R.id.ad_root_layout);
        adLayout = findViewById(R.id.ad_layout);
    }

    /**
     * Destroys and removes any earlier banner, then loads the primary unit as a collapsible bottom
     * banner sized to the screen width in dp; a failure switches once to the fallback unit.
     */
    private void loadBannerAd() {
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
        adView.setAdUnitId("<PREVIEW_BANNER_AD_UNIT_ID>");// Set the ad unit ID.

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
        bannerAdView = adView;
    }

    /**
     * Fallback copy with no failure handler, so a second failure leaves the ad root hidden or as
     * it was.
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
        adView.setAdUnitId("<PREVIEW_FALLBACK_BANNER_AD_UNIT_ID>");// Set the ad unit ID.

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

    /**
     * The Picture goes in under the key "PICTURE", which the presenter reads back in init;
     * putExtra accepts it only as a Parcelable or Serializable.
     */
    public static void start(Context context, Picture picture) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("PICTURE", picture);
        context.startActivity(intent);
    }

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
     * From Android 10 (Q) on, the picture is loaded from its content URI string; below that, from
     * its file path. Glide is given the application context, so the load follows the application's
     * lifecycle and not this activity's.
     */
    @Override
    public void showPicture(Picture picture) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide.with(MagnifierApplication.getInstance()).load(Uri.parse(picture.getUri())).into(previewView);
        } else {
            Glide.with(MagnifierApplication.getInstance()).load(picture.getPath()).into(previewView);
        }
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

    /**
     * A delete event, posted after a confirmed deletion, closes the preview because its picture is
     * gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletePictureEvent(PicturesListFragment fragment) {
        finish();
    }

    /**
     * Releases the banner and the EventBus registration.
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
     * Lets the presenter start an IntentSender request; its result is handled by the callback
     * registered above.
     */
    @Override
    public ActivityResultLauncher<IntentSenderRequest> getDeleteLauncher() {
        return deleteLauncher;
    }

}
