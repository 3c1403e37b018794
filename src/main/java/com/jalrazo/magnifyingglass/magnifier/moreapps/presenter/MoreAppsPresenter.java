/*
 * Turns view-ID clicks from the more-apps screen into actions. The back ID closes the screen
 * through the view. Each app row reads that app's package-name string resource and passes it,
 * together with the activity, to StoreLauncher.open. The presenter keeps no state besides the view
 * it was built with.
 */
package com.jalrazo.magnifyingglass.magnifier.moreapps.presenter;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.moreapps.MoreAppsView;
import com.jalrazo.magnifyingglass.magnifier.rating.util.StoreLauncher;

public class MoreAppsPresenter {

    /**
     * Set once in the constructor; every action goes through it, so it must be non-null.
     */
    private MoreAppsView view;

    public MoreAppsPresenter(MoreAppsView view) {
        this.view = view;
    }

    /**
     * Delegates to the activity's own finish.
     */
    private void close() {
        view.finish();
    }

    /**
     * Each rate method follows the same pattern: read the package name from resources using the
     * activity, then pass both to StoreLauncher.open; only the string resource differs.
     */
    private void rateCurrencyConverter() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.currency_converter_package_name));
    }

    private void rateFlashlight() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.flashlight_package_name));
    }

    private void rateLedBanner() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.led_banner_package_name));
    }

    private void ratePhotoCollage() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.photo_collage_package_name));
    }

    private void rateQrScanner() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.qr_scanner_package_name));
    }

    private void rateSoundMeter() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.sound_meter_package_name));
    }

    private void rateUnitConverter() {
        StoreLauncher.open(view.getActivity(), view.getActivity().getString(R.string.unit_converter_package_name));
    }

    /**
     * Maps layout IDs to actions. IDs not listed, including any row added to the layout without a
     * case here, fall to default and are ignored.
     */
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.back_view: {
                close();
                break;
            }
            case R.id.currency_converter_layout: {
                rateCurrencyConverter();
                break;
            }
            case R.id.flashlight_layout: {
                rateFlashlight();
                break;
            }
            case R.id.led_banner_layout: {
                rateLedBanner();
                break;
            }
            case R.id.photo_collage_layout: {
                ratePhotoCollage();
                break;
            }
            case R.id.qr_scanner_layout: {
                rateQrScanner();
                break;
            }
            case R.id.sound_meter_layout: {
                rateSoundMeter();
                break;
            }
            case R.id.unit_converter_layout: {
                rateUnitConverter();
                break;
            }
            default: {
                break;
            }
        }
    }

}
