/*
 * Tests the Pro paywall screen and the BillingManager singleton on a BillingClient whose products
 * and purchases are seeded through its test hooks. setUp clears the manager's cached product
 * details and its connection fields by reflection. It also registers this object on the default
 * EventBus, so onRefresh counts BillingRefreshEvents. Tests idle the main looper so the pending
 * connection, product queries and acknowledgements run. They then check the cached details, the
 * AppPrefs purchase flags, the screen text and the log lines under the "AppLog" tag.
 */
package com.jalrazo.magnifyingglass.magnifier.pro;

import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.Purchase;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.TestSupport;
import com.jalrazo.magnifyingglass.magnifier.billing.BillingManager;
import com.jalrazo.magnifyingglass.magnifier.billing.event.BillingRefreshEvent;
import com.jalrazo.magnifyingglass.magnifier.launcher.LauncherActivity;
import com.jalrazo.magnifyingglass.magnifier.main.MainActivity;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Pro paywall and BillingManager on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * Product ids for the monthly and yearly subscriptions and the one-time purchase; products
     * seeded under these ids are what the manager's getters return.
     */
    private static final String MONTH = "jalrazo_magnifier_subs_1", YEAR = "jalrazo_magnifier_subs_2",
            INAPP = "jalrazo_magnifier_inapp_1";
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;

    /**
     * One instance shared by every test, which is why setUp resets its fields by reflection.
     */
    private final BillingManager billing = BillingManager.getInstance();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Raised by onRefresh; tests set it to 0 just before the step they measure.
     */
    private int refreshes;

    @Subscribe
    public void onRefresh(BillingRefreshEvent event) {
        refreshes++;
    }

    /** The app's start-up connection is still pending on the main looper here. */
    @Before
    public void setUp() {
        BillingClient.resetForTest();
        // Nulls the cached product details so that details from an earlier test can't satisfy the
        // getters or the continue button.
        for (String cached : new String[]{"subscriptionMonthDetails", "subscriptionYearDetails", "inappDetails"}) {
            ReflectionHelpers.setField(billing, cached, null);
        }
        // Puts the reconnect delay back at its 1000ms starting value, which the retry and doubling
        // tests count from.
        ReflectionHelpers.setField(billing, "reconnectDelayMs", 1000L);
        ReflectionHelpers.setField(billing, "billingSetupComplete", false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        BillingClient.resetForTest();
    }

    @Test
    public void startConnectsLoadsProductsAcknowledgesAndStoresPurchases() {
        ProductDetails month = subs(MONTH, "$2.99"), year = subs(YEAR, "$19.99"), inapp = inapp("$39.99");
        Purchase sub = new Purchase("subs", "s", PURCHASED, false), once = new Purchase("inapp", "i", PURCHASED, false);
        give(month, year, inapp);
        BillingClient.addPurchaseForTest(sub);
        BillingClient.addPurchaseForTest(once);

        // Lets the pending connection run; the product queries, the acknowledgements and the flag
        // writes must all finish in this one idle.
        idle();

        assertSame(month, billing.getSubscriptionMonthDetails());
        assertSame(year, billing.getSubscriptionYearDetails());
        assertSame(inapp, billing.getInappDetails());
        assertTrue(sub.isAcknowledged() && once.isAcknowledged());
        assertTrue(AppPrefs.getInstance().isSubscriptionPurchased() && AppPrefs.getInstance().isInappPurchased());
        assertTrue(ProUtils.isPro());
        // This start-up is expected to post exactly two refresh events.
        assertEquals(2, refreshes);
    }

    @Test
    public void failedConnectionRetriesAfterOneSecond() {
        idle();
        refreshes = 0;
        // A BILLING_UNAVAILABLE result schedules a retry after the current delay of 1000ms. At
        // 999ms nothing has run yet; the last millisecond brings the retry and its two refreshes.
        billing.onBillingSetupFinished(new BillingResult(BillingClient.BILLING_UNAVAILABLE));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, refreshes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, refreshes);
    }

    @Test
    public void resumingLauncherMainOrProRefreshesUnlessPurchaseUnderWay() {
        TestSupport.installDevices();
        TestSupport.grantCamera();
        idle();
        for (Class<? extends Activity> screen : List.of(LauncherActivity.class, MainActivity.class, ProActivity.class)) {
            refreshes = 0;
            open(screen);
            idle();
            assertEquals(screen.getSimpleName(), 2, refreshes);
        }

        // With billingInProcess set to true, resuming ProActivity must post no refresh.
        ReflectionHelpers.<MutableLiveData<Boolean>>getField(billing, "billingInProcess").setValue(true);
        refreshes = 0;
        open(ProActivity.class);
        idle();
        assertEquals(0, refreshes);
    }

    @Test
    public void proScreenShowsFallbackPricesTipsAndSelectsYear() {
        idle();
        ProActivity pro = open(ProActivity.class);

        // With no product details cached, the screen falls back to fixed prices, and the year plan
        // starts selected.
        assertEquals("$1.99 / month", text(pro, R.id.month_price_view));
        assertEquals("$1.99 / month, cancel anytime", text(pro, R.id.month_tip_view));
        assertEquals("$9.99 / year", text(pro, R.id.year_price_view));
        assertEquals("$9.99 / year, cancel anytime", text(pro, R.id.year_tip_view));
        assertEquals("$19.99 once, forever", text(pro, R.id.one_time_price_view));
        assertSelected(pro, R.id.year_layout);
    }

    @Test
    public void proScreenShowsPricesFromProductDetails() {
        give(subs(MONTH, "$2.99"), subs(YEAR, "$19.99"), inapp("$39.99"));
        idle();
        ProActivity pro = open(ProActivity.class);

        assertEquals("$2.99 / month", text(pro, R.id.month_price_view));
        assertEquals("$19.99 / year", text(pro, R.id.year_price_view));
        assertEquals("$39.99 once, forever", text(pro, R.id.one_time_price_view));
    }

    @Test
    public void tappingPlanRowSelectsItAlone() {
        idle();
        ProActivity pro = open(ProActivity.class);
        for (int row : new int[]{R.id.month_layout, R.id.one_time_layout, R.id.year_layout}) {
            pro.findViewById(row).performClick();
            assertSelected(pro, row);
        }
    }

    @Test
    public void continueLaunchesBillingFlowForSelectedPlan() {
        give(subs(MONTH, "$2.99"), subs(YEAR, "$19.99"), inapp("$39.99"));
        idle();
        ProActivity pro = open(ProActivity.class);

        assertLaunches(pro, R.id.month_layout, "SubscriptionMonth", "Subscription");
        assertLaunches(pro, R.id.one_time_layout, "InappOneTime", "Inapp");
        assertLaunches(pro, R.id.year_layout, "SubscriptionYear", "Subscription");
    }

    @Test
    public void continueWithoutBillingConnectionShowsToast() {
        give(subs(MONTH, "$2.99"), subs(YEAR, "$19.99"), inapp("$39.99"));
        idle();
        ProActivity pro = open(ProActivity.class);
        // Clearing billingSetupComplete after the screen opens simulates a lost connection: the
        // toast appears and no flow is launched.
        ReflectionHelpers.setField(billing, "billingSetupComplete", false);

        clickContinue(pro);

        assertEquals(pro.getString(R.string.billing_unable_to_connect_google_play), ShadowToast.getTextOfLatestToast());
        assertFalse(launched());
    }

    @Test
    public void continueWithoutCachedDetailsQueriesThemFirst() {
        idle();
        ProActivity pro = open(ProActivity.class);
        // With no details cached, the first continue launches nothing and shows no toast; once the
        // year product is seeded, a second continue fetches and caches it and then launches.
        clickContinue(pro);
        assertFalse(launched());
        assertNull(ShadowToast.getTextOfLatestToast());

        ProductDetails year = subs(YEAR, "$19.99");
        give(year);
        clickContinue(pro);

        assertSame(year, billing.getSubscriptionYearDetails());
        assertTrue(launched());
    }

    @Test
    public void closeFinishesProScreenThatStaysForNonPro() {
        idle();
        assertFalse(ProUtils.isPro());
        ProActivity pro = open(ProActivity.class);
        idle();
        assertFalse(pro.isFinishing());

        pro.findViewById(R.id.close_view).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void refreshReportingProClosesProScreenAndHidesMainAd() {
        TestSupport.installDevices();
        TestSupport.grantCamera();
        idle();
        View ad = open(MainActivity.class).findViewById(R.id.ad_layout);
        ProActivity pro = open(ProActivity.class);
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertFalse(pro.isFinishing());

        Purchase sub = new Purchase("subs", "t", PURCHASED, false);
        BillingClient.addPurchaseForTest(sub);
        // Response code 0 with a purchased subscription makes the user Pro. The open Pro screen
        // must finish and the main screen's ad must turn GONE.
        billing.onPurchasesUpdated(new BillingResult(0), List.of(sub));
        idle();

        assertTrue(pro.isFinishing());
        assertTrue(sub.isAcknowledged());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void priceIsFirstNonZeroPricingPhaseElseFallback() {
        // Month phases are 0, 990000 and 2990000; the first non-zero one, "$0.99", wins over the
        // later "$2.99". The year has only a zero phase, so it falls back to "$9.99 / year".
        give(subs(MONTH, new PricingPhase(0, "$0.00"), new PricingPhase(990_000, "$0.99"), new PricingPhase(2_990_000, "$2.99")),
                subs(YEAR, new PricingPhase(0, "$0.00")));
        idle();
        ProActivity pro = open(ProActivity.class);

        assertEquals("$0.99 / month", text(pro, R.id.month_price_view));
        assertEquals("$9.99 / year", text(pro, R.id.year_price_view));
    }

    @Test
    public void onlyUnacknowledgedPurchasedOnesAreAcknowledgedAndCount() {
        // Only fresh is both purchased and unacknowledged, so only it is acknowledged, and exactly
        // one acknowledge log line is expected. done still counts toward the subscription flag,
        // but the pending in-app purchase leaves the in-app flag false.
        Purchase fresh = new Purchase("subs", "a", PURCHASED, false), done = new Purchase("subs", "b", PURCHASED, true),
                pending = new Purchase("inapp", "c", Purchase.PurchaseState.PENDING, false);
        for (Purchase purchase : List.of(fresh, done, pending)) {
            BillingClient.addPurchaseForTest(purchase);
        }
        idle();

        assertTrue(fresh.isAcknowledged());
        assertFalse(pending.isAcknowledged());
        assertEquals(1, ShadowLog.getLogsForTag("AppLog").stream().filter(l -> l.msg.contains("onAcknowledgePurchaseResponse")).count());
        assertTrue(AppPrefs.getInstance().isSubscriptionPurchased());
        assertFalse(AppPrefs.getInstance().isInappPurchased());
    }

    @Test
    public void reconnectDelayDoublesUpTo900SecondsAndResetsOnConnect() {
        // Each failure doubles the delay from 1000ms: 2000, 4000 and so on up to 512000. The next
        // doubling, 1024000, is capped at 900000, and the delay stays there. A successful connect
        // resets it to 1000.
        for (long next : new long[]{2, 4, 8, 16, 32, 64, 128, 256, 512, 900, 900}) {
            billing.onBillingSetupFinished(new BillingResult(BillingClient.BILLING_UNAVAILABLE));
            assertEquals(next * 1000, (long) ReflectionHelpers.getField(billing, "reconnectDelayMs"));
        }
        billing.onBillingSetupFinished(new BillingResult(0));
        assertEquals(1000L, (long) ReflectionHelpers.getField(billing, "reconnectDelayMs"));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() runs the full lifecycle to a resumed, visible screen; the controller is kept so
        // tearDown can pause, stop and destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void give(ProductDetails... products) {
        for (ProductDetails product : products) {
            BillingClient.addProductForTest(product);
        }
    }

    private static ProductDetails subs(String id, String price) {
        // A single phase with a non-zero amount, so its price string is the one the screen shows.
        return subs(id, new PricingPhase(1_000_000, price));
    }

    private static ProductDetails subs(String id, PricingPhase... phases) {
        // A subscription whose single offer carries the given phases and which has no one-time
        // offer; inapp builds the reverse, with a one-time offer and no subscription offers.
        return new ProductDetails(id, "subs", List.of(new ProductDetails.SubscriptionOfferDetails("offer", List.of(phases))), null);
    }

    private static ProductDetails inapp(String price) {
        return new ProductDetails(INAPP, "inapp", null, new ProductDetails.OneTimePurchaseOfferDetails(price));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickContinue(ProActivity pro) {
        // The log is cleared first so that launched and logged see only the lines from this click;
        // the idle lets any queued product query finish.
        ShadowLog.clear();
        pro.findViewById(R.id.continue_view).performClick();
        idle();
    }

    /** The stand-in records no flow, so the launch is seen in BillingManager's log line. */
    private static boolean launched() {
        return logged(", start, billingResult");
    }

    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.contains(part));
    }

    private static void assertLaunches(ProActivity pro, int row, String plan, String flow) {
        pro.findViewById(row).performClick();
        clickContinue(pro);
        // Requires both the plan-specific line, such as "launchBillingFlowForSubscriptionMonth,",
        // and the shared flow line, such as "launchBillingFlowForSubscription, start".
        assertTrue(plan, logged("launchBillingFlowFor" + plan + ",") && logged("launchBillingFlowFor" + flow + ", start"));
    }

    private static void assertSelected(ProActivity pro, int row) {
        // Each row is paired with its checkbox; only the selected row may be checked and use the
        // pro_item_bg background.
        int[][] plans = {{R.id.month_layout, R.id.month_checkbox}, {R.id.year_layout, R.id.year_checkbox},
                {R.id.one_time_layout, R.id.one_time_checkbox}};
        for (int[] plan : plans) {
            boolean on = plan[0] == row;
            assertEquals(on, ((CheckBox) pro.findViewById(plan[1])).isChecked());
            View layout = pro.findViewById(plan[0]);
            assertEquals(on, shadowOf(layout.getBackground()).getCreatedFromResId() == R.drawable.pro_item_bg);
        }
        boolean year = row == R.id.year_layout;
        // The month tip shows only for month. The year tip and year_awesome_view show only for
        // year, and year_awesome_view otherwise goes INVISIBLE rather than GONE, so it keeps its
        // space.
        assertEquals(row == R.id.month_layout ? View.VISIBLE : View.GONE, pro.findViewById(R.id.month_tip_view).getVisibility());
        assertEquals(year ? View.VISIBLE : View.GONE, pro.findViewById(R.id.year_tip_view).getVisibility());
        assertEquals(year ? View.VISIBLE : View.INVISIBLE, pro.findViewById(R.id.year_awesome_view).getVisibility());
    }
}
