/*
 * Runs the upgrade screen. It reads which plan the ProView has selected and starts a month
 * subscription, a year subscription or a one-time purchase through the BillingManager singleton.
 * It also fills the three price labels from whatever product details BillingManager returns at
 * call time, falling back to fixed price strings. onClick routes view ids to the private handlers.
 * onBillingRefresh closes the screen once ProUtils reports a purchase. The only state held is the
 * view reference.
 */
package com.jalrazo.magnifyingglass.magnifier.pro.presenter;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.billing.BillingManager;
import com.jalrazo.magnifyingglass.magnifier.pro.ProView;
import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;

import java.util.List;

public class ProPresenter {
    /**
     * Screen that this presenter reads the selection from and writes the prices and selection
     * changes into.
     */
    private ProView activity;

    public ProPresenter(ProView activity) {
        this.activity = activity;
    }

    private void onCloseClick() {
        activity.finish();
    }

    /**
     * The plans are checked in the order month, year, one-time, so the first one the view reports
     * as selected wins, and nothing starts if none is. In every branch only onBillingNotReady
     * reacts, with a short toast shown through the application context. The query start, failure
     * and success callbacks do nothing here.
     */
    private void onContinueClick() {
        if (activity.isMonthSelected()) { // month if checked
            BillingManager.getInstance().launchSubscriptionMonth(activity.getActivity(), new BillingManager.PurchaseCallback() {
                @Override
                public void onBillingNotReady() {
                    Toast.makeText(MagnifierApplication.getInstance(), MagnifierApplication.getInstance().getString(R.string.billing_unable_to_connect_google_play), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onQueryStart() {

                }

                @Override
                public void onQueryFailed() {

                }

                @Override
                public void onQuerySuccess() {

                }
            });
        } else if (activity.isYearSelected()) { // year if checked
            BillingManager.getInstance().launchSubscriptionYear(activity.getActivity(), new BillingManager.PurchaseCallback() {
                @Override
                public void onBillingNotReady() {
                    Toast.makeText(MagnifierApplication.getInstance(), MagnifierApplication.getInstance().getString(R.string.billing_unable_to_connect_google_play), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onQueryStart() {

                }

                @Override
                public void onQueryFailed() {

                }

                @Override
                public void onQuerySuccess() {

                }
            });
        } else if (activity.isOneTimeSelected()) { // one time if checked
            BillingManager.getInstance().launchInappOneTime(activity.getActivity(), new BillingManager.PurchaseCallback() {
                @Override
                public void onBillingNotReady() {
                    Toast.makeText(MagnifierApplication.getInstance(), MagnifierApplication.getInstance().getString(R.string.billing_unable_to_connect_google_play), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onQueryStart() {

                }

                @Override
                public void onQueryFailed() {

                }

                @Override
                public void onQuerySuccess() {

                }
            });
        }
    }

    /**
     * Tapping a row only changes the selection in the view. The purchase starts from the continue
     * button.
     */
    private void onMonthClick() {
        activity.selectMonth();
    }

    private void onOneTimeClick() {
        activity.selectOneTime();
    }

    private void onYearClick() {
        activity.selectYear();
    }

    /**
     * Each product is resolved the same way: use BillingManager's details if present, otherwise
     * keep the fixed fallback, then format the result into its string resource. After the labels
     * are set, the year plan is selected as the default.
     */
    public void loadPrices() {
        // Kept when the month details are null, when the lookup throws, or when no phase has a
        // price above zero.
        String monthMoney = "$1.99";
        ProductDetails subscriptionMonth = BillingManager.getInstance().getSubscriptionMonthDetails();
        if (subscriptionMonth != null) {
            try {
                // first pricing phase with a non-zero price
                List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionMonth.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    // A phase priced at 0 is skipped. For example, with phases [0, non-zero],
                    // the second phase's formatted price is shown.
                    if (pricingPhase.getPriceAmountMicros() > 0) {
                        monthMoney = pricingPhase.getFormattedPrice();
                        break;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // The price goes into the month label, and that whole label then goes into the tip. For
        // example, "$1.99" is formatted into pro_subscription_month, and the resulting text is
        // formatted into pro_subscription_tip.
        String monthText = String.format(MagnifierApplication.getInstance().getString(R.string.pro_subscription_month),  monthMoney);
        activity.setMonthPrice(monthText);
        activity.setMonthTip(String.format(MagnifierApplication.getInstance().getString(R.string.pro_subscription_tip), monthText));

        // Same steps as the month plan: the yearly fallback stays unless the first offer has a
        // phase priced above zero.
        String yearMoney = "$9.99";
        ProductDetails subscriptionYear = BillingManager.getInstance().getSubscriptionYearDetails();
        if (subscriptionYear != null) {
            try {
                List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionYear.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    if (pricingPhase.getPriceAmountMicros() > 0) {
                        yearMoney = pricingPhase.getFormattedPrice();
                        break;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        String yearText = String.format(MagnifierApplication.getInstance().getString(R.string.pro_subscription_year),  yearMoney);
        activity.setYearPrice(yearText);
        activity.setYearTip(String.format(MagnifierApplication.getInstance().getString(R.string.pro_subscription_tip), yearText));

        // A one-time product has no pricing phases, so its offer's formatted price is used
        // directly. Null details or any exception during the lookup both give "$19.99".
        String oneTimeText;
        ProductDetails inappDetails = BillingManager.getInstance().getInappDetails();
        if (inappDetails != null) {
            try {
                oneTimeText = String.format(MagnifierApplication.getInstance().getString(R.string.pro_inapp_one_time), inappDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            } catch (Exception e) {
                ErrorLogger.log(e);
                oneTimeText = String.format(MagnifierApplication.getInstance().getString(R.string.pro_inapp_one_time), "$19.99");
            }
        } else {
            oneTimeText = String.format(MagnifierApplication.getInstance().getString(R.string.pro_inapp_one_time), "$19.99");
        }
        activity.setOneTimePrice(oneTimeText);

        // Runs after all the labels are set, so the screen opens with the year plan chosen.
        onYearClick();
    }

    /**
     * Closes the screen when either purchase flag is set; otherwise the screen stays open.
     */
    public void onBillingRefresh() {
        Log.i("myc", "ProPresenter, onBillingRefreshFinishEvent, ProUtils.isPro() : " + ProUtils.isPro());
        if (ProUtils.isPro()) {
            activity.finish();
        }
    }

    /**
     * Ids other than these five are ignored.
     */
    public void onClick(int id) {
        switch (id) {
            case R.id.close_view:
                onCloseClick();
                break;
            case R.id.continue_view:
                onContinueClick();
                break;
            case R.id.month_layout:
                onMonthClick();
                break;
            case R.id.one_time_layout:
                onOneTimeClick();
                break;
            case R.id.year_layout:
                onYearClick();
                break;
        }
    }
}
