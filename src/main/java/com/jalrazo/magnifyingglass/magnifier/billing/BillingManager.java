/*
 * Wraps the Play Billing client in one shared instance that connects to the billing service,
 * retries failed connections with a growing delay, caches product details for two subscriptions
 * and one one-time product, and copies owned purchases into AppPrefs flags. init must run first,
 * because it builds billingClient and starts the connection. A successful setup prefetches product
 * details and refreshes purchases. Later refreshes happen when one of three activities resumes and
 * after a purchase flow reports success. Each purchase refresh acknowledges new purchases, writes
 * the flags and posts a BillingRefreshEvent. The launch methods only work after setup, and the
 * billingInProcess flag stops resume-triggered refreshes while a purchase sheet is open.
 */
package com.jalrazo.magnifyingglass.magnifier.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jalrazo.magnifyingglass.magnifier.billing.event.BillingRefreshEvent;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.launcher.LauncherActivity;
import com.jalrazo.magnifyingglass.magnifier.main.MainActivity;
import com.jalrazo.magnifyingglass.magnifier.pro.ProActivity;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Created lazily by getInstance; every caller shares this object and its cached details and
     * flags.
     */
    private static BillingManager instance;
    /**
     * Bound to the main looper, so every delayed reconnect attempt runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until init runs; every method that uses it assumes init has already been called.
     */
    private BillingClient billingClient;
    /**
     * Set true only in onBillingSetupFinished with code 0, and cleared on disconnect; while false,
     * the three launch methods only report onBillingNotReady and resume checks skip refreshing.
     */
    private boolean billingSetupComplete = false;
    private long reconnectDelayMs = 1000L;  //1s --> 2s --> 4s --> ... --> 900s
    /**
     * Filled either by the prefetch in queryProductDetails or by the on-demand query in
     * launchSubscriptionMonth; stays null until one of them succeeds.
     */
    private ProductDetails subscriptionMonthDetails;
    private ProductDetails subscriptionYearDetails;
    /**
     * Holds the first element of the one-time product query; null until a query returns a
     * non-empty list.
     */
    private ProductDetails inappDetails;
    /**
     * True from a successful launchBillingFlow until onPurchasesUpdated fires. Both writes use
     * postValue, so the new value becomes visible only after the main thread handles it.
     */
    private androidx.lifecycle.MutableLiveData<Boolean> billingInProcess = new androidx.lifecycle.MutableLiveData<>();

    private BillingManager() {

    }

    /**
     * Called from the activity lifecycle hook on every resume of the three listed activities. A
     * null value counts as "no flow running". While a purchase sheet is open the refresh is
     * skipped, because onPurchasesUpdated refreshes by itself when the flow ends.
     */
    private void onResumeCheck() {
        Boolean b = billingInProcess.getValue();
        Log.i("AppLog", "BillingManager, onResume, billingSetupComplete = " + billingSetupComplete);
        Log.i("AppLog", "BillingManager, onResume, billingInProcess = " + b);
        if (billingSetupComplete && (b == null || !b)) {
            refreshPurchases();
        }
    }

    /**
     * Caches only the first returned element, since only one one-time product id is ever queried.
     * A null or empty list leaves any previously cached details in place instead of clearing them.
     */
    private void processInappProductDetails(List<ProductDetails> inappProductDetailsList) {
        Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Inapp, onProductDetailsResponse, processInappProductDetailsList, inappProductDetailsList = " + inappProductDetailsList);
        if (inappProductDetailsList != null) {
            Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Inapp, onProductDetailsResponse, processInappProductDetailsList, inappProductDetailsList.size() = " + inappProductDetailsList.size());
        }

        if (inappProductDetailsList != null && inappProductDetailsList.size() > 0) {
            inappDetails = inappProductDetailsList.get(0);
        }

        Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Inapp, onProductDetailsResponse, processInappProductDetailsList, inappOneTimeProductDetails = " + inappDetails);
    }

    /**
     * Sets the one-time purchase flag from a purchase query that succeeded. Only purchases in
     * state PURCHASED count, so a pending purchase does not unlock anything. For example, a list
     * of [PENDING, PURCHASED] gives hasPurchase = true, and a list holding only PENDING gives
     * false. A null or empty list clears the flag.
     */
    private void processInappPurchases(List<Purchase> inappPurchaseList) {
        Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, inappPurchaseList = " + inappPurchaseList);
        if (inappPurchaseList != null) {
            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, inappPurchaseList.size() = " + inappPurchaseList.size());
        }

        if (inappPurchaseList != null && inappPurchaseList.size() > 0) {
            boolean hasPurchase = false;
            for (Purchase inappPurchase : inappPurchaseList) {
                Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, inappPurchase.getPurchaseState() = " + inappPurchase.getPurchaseState());
                if (inappPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, inappPurchase.isAcknowledged() = " + inappPurchase.isAcknowledged());
                    // Purchases left unacknowledged are acknowledged here during every refresh.
                    // The result is only logged, and the flag below is set whether or not the
                    // acknowledgement succeeds.
                    if (!inappPurchase.isAcknowledged()) {
                        Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, acknowledgePurchase.");
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(inappPurchase.getPurchaseToken());
                        AcknowledgePurchaseParams params = builder.build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, onAcknowledgePurchaseResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                            }
                        });
                    }

                    hasPurchase = true;
                }
            }

            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, processInappPurchaseList, hasPurchase = " + hasPurchase);

            // Written on every successful query, so a purchase that has disappeared from the list
            // turns the stored flag off again.
            if (hasPurchase) {
                AppPrefs.getInstance().setInappPurchased(true);
            } else {
                AppPrefs.getInstance().setInappPurchased(false);
            }
        } else {
            AppPrefs.getInstance().setInappPurchased(false);
        }
    }

    /**
     * Matches each returned product to its cache field by id, ignoring case. Ids that match
     * neither are ignored, and a cached field keeps its old value when the list lacks that id.
     */
    private void processSubscriptionProductDetails(List<ProductDetails> subscriptionProductDetailsList) {
        Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, processSubscriptionProductDetailsList, subscriptionProductDetailsList = " + subscriptionProductDetailsList);
        if (subscriptionProductDetailsList != null) {
            Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, processSubscriptionProductDetailsList, subscriptionProductDetailsList.size() = " + subscriptionProductDetailsList.size());
        }

        if (subscriptionProductDetailsList != null && subscriptionProductDetailsList.size() > 0) {
            for (ProductDetails subscriptionProductDetail : subscriptionProductDetailsList) {
                String subscriptionProductId = subscriptionProductDetail.getProductId();
                Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, processSubscriptionProductDetailsList, subscriptionProductId = " + subscriptionProductId);
                if ("jalrazo_magnifier_subs_1".equalsIgnoreCase(subscriptionProductId)) {
                    //常订产品--月
                    subscriptionMonthDetails = subscriptionProductDetail;
                } else if ("jalrazo_magnifier_subs_2".equalsIgnoreCase(subscriptionProductId)) {
                    //常订产品--年
                    subscriptionYearDetails = subscriptionProductDetail;
                }
            }
        }

        Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, processSubscriptionProductDetailsList, subscriptionMonthProductDetails = " + subscriptionMonthDetails);
        Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, processSubscriptionProductDetailsList, subscriptionYearProductDetails = " + subscriptionYearDetails);
    }

    /**
     * Same rules as processInappPurchases, applied to the subscription flag: any PURCHASED entry
     * sets it, and a successful query with no such entry clears it.
     */
    private void processSubscriptionPurchases(List<Purchase> subscriptionPurchaseList) {
        Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, subscriptionPurchaseList = " + subscriptionPurchaseList);
        if (subscriptionPurchaseList != null) {
            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, subscriptionPurchaseList.size() = " + subscriptionPurchaseList.size());
        }

        if (subscriptionPurchaseList != null && subscriptionPurchaseList.size() > 0) {
            boolean hasPurchase = false;
            for (Purchase subscriptionPurchase : subscriptionPurchaseList) {
                Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, subscriptionPurchase.getPurchaseState() = " + subscriptionPurchase.getPurchaseState());
                if (subscriptionPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, subscriptionPurchase.isAcknowledged() = " + subscriptionPurchase.isAcknowledged());
                    if (!subscriptionPurchase.isAcknowledged()) {
                        Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, acknowledgePurchase.");
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(subscriptionPurchase.getPurchaseToken());
                        AcknowledgePurchaseParams params = builder.build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, onAcknowledgePurchaseResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                            }
                        });
                    }

                    hasPurchase = true;
                }
            }

            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, processSubscriptionPurchaseList, hasPurchase = " + hasPurchase);

            if (hasPurchase) {
                AppPrefs.getInstance().setSubscriptionPurchased(true);
            } else {
                AppPrefs.getInstance().setSubscriptionPurchased(false);
            }
        } else {
            AppPrefs.getInstance().setSubscriptionPurchased(false);
        }
    }

    /**
     * Used only by the startup prefetch; any code other than 0 (OK) is logged and the caches are
     * left unchanged.
     */
    private ProductDetailsResponseListener subscriptionDetailsCallback = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> subscriptionProductDetailsList) {
            Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Subscription, onProductDetailsResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                processSubscriptionProductDetails(subscriptionProductDetailsList);
            }
        }
    };
    /**
     * Counterpart of the subscription listener for the single one-time product; a failed response
     * is only logged.
     */
    private ProductDetailsResponseListener inappDetailsCallback = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> inappProductDetailsList) {
            Log.i("AppLog", "BillingManager, queryProductDetailsAsync, Inapp, onProductDetailsResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                processInappProductDetails(inappProductDetailsList);
            }
        }
    };

    /**
     * Prefetches details right after setup so that the launch methods can usually open the
     * purchase sheet without waiting. Subscriptions and the one-time product go in two separate
     * queries, each holding products of a single type. The two responses arrive independently, in
     * no order fixed by this code.
     */
    private void queryProductDetails() {
        Log.i("AppLog", "BillingManager, queryProductDetailsAsync.");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productMonthBuilder = QueryProductDetailsParams.Product.newBuilder();
        productMonthBuilder.setProductId("jalrazo_magnifier_subs_1");
        productMonthBuilder.setProductType("subs");
        productList.add(productMonthBuilder.build());
        QueryProductDetailsParams.Product.Builder productYearBuilder = QueryProductDetailsParams.Product.newBuilder();
        productYearBuilder.setProductId("jalrazo_magnifier_subs_2");
        productYearBuilder.setProductType("subs");
        productList.add(productYearBuilder.build());
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productList);
        QueryProductDetailsParams params = paramsBuilder.build();

        billingClient.queryProductDetailsAsync(params, subscriptionDetailsCallback);

        List<QueryProductDetailsParams.Product> productList2 = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId("jalrazo_magnifier_inapp_1");
        productBuilder.setProductType("inapp");
        productList2.add(productBuilder.build());
        QueryProductDetailsParams.Builder paramsBuilder2 = QueryProductDetailsParams.newBuilder();
        paramsBuilder2.setProductList(productList2);
        QueryProductDetailsParams params2 = paramsBuilder2.build();

        billingClient.queryProductDetailsAsync(params2, inappDetailsCallback);
    }

    /**
     * Posts a BillingRefreshEvent even when the query fails, so listeners are told the refresh
     * finished, but the stored flag then keeps its previous value.
     */
    private PurchasesResponseListener subscriptionPurchasesCallback = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Subscription, onQueryPurchasesResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                processSubscriptionPurchases(list);
            }

            new BillingRefreshEvent().post();
        }
    };
    /**
     * Each refresh posts two events, one from this listener and one from the subscription
     * listener. A listener that reacts to the first event may still see the other flag's old
     * value.
     */
    private PurchasesResponseListener inappPurchasesCallback = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            Log.i("AppLog", "BillingManager, refreshPurchasesAsync, Inapp, onQueryPurchasesResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                processInappPurchases(list);
            }

            new BillingRefreshEvent().post();
        }
    };

    /**
     * Reached from setup, from resume checks and after a successful purchase flow. It issues two
     * independent async queries, one per product type, and each writes its own AppPrefs flag.
     */
    private void refreshPurchases() {
        Log.i("AppLog", "BillingManager, refreshPurchasesAsync.");

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType("subs");
        QueryPurchasesParams params = builder.build();

        billingClient.queryPurchasesAsync(params, subscriptionPurchasesCallback);

        QueryPurchasesParams.Builder builder2 = QueryPurchasesParams.newBuilder();
        builder2.setProductType("inapp");
        QueryPurchasesParams params2 = builder2.build();

        billingClient.queryPurchasesAsync(params2, inappPurchasesCallback);
    }

    /**
     * The attempt is posted before the delay doubles, so the waits run 1000, 2000, 4000 ms and so
     * on. The tenth attempt waits 512000 ms, and from the eleventh on every wait is the 900000 ms
     * cap. The attempt passes this object as the listener again, so a failure returns through
     * onBillingSetupFinished and schedules the next attempt.
     */
    private void scheduleReconnect() {
        Log.i("AppLog", "BillingManager, retryBillingServiceConnectionWithExponentialBackoff, reconnectMilliseconds = " + reconnectDelayMs);

        mainHandler.postDelayed(
                () -> billingClient.startConnection(BillingManager.this),
                reconnectDelayMs);
        reconnectDelayMs = Math.min(
                reconnectDelayMs * 2, 900000L);
    }

    /**
     * Lazily creates the single instance; the inner null check under the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a flow request from the given one-time product details. Only a launch result of 0
     * marks a flow as running. A thrown exception is logged and swallowed, and the caller's
     * callback is not told.
     */
    private void launchInappFlow(Activity activity, ProductDetails inappDetails) {
        try {
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productBuilder.setProductDetails(inappDetails);
            productList.add(productBuilder.build());

            BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
            paramsBuilder.setProductDetailsParamsList(productList);
            BillingFlowParams params = paramsBuilder.build();

            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);

            Log.i("AppLog", "BillingManager, launchBillingFlowForInapp, start, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                billingInProcess.postValue(true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void launchSubscriptionFlow(Activity activity, ProductDetails subscriptionDetails) {
        try {
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();

            // Always takes the first offer's token. If the details hold no offers, the exception
            // thrown here is caught below, so the sheet is not shown and no callback is informed.
            String offerToken = subscriptionDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productBuilder.setProductDetails(subscriptionDetails);
            productBuilder.setOfferToken(offerToken);
            productList.add(productBuilder.build());

            BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
            paramsBuilder.setProductDetailsParamsList(productList);
            BillingFlowParams params = paramsBuilder.build();

            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);

            Log.i("AppLog", "BillingManager, launchBillingFlowForSubscription, start, billingResult.getResponseCode() = " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                billingInProcess.postValue(true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Must be called on the main thread, because setValue on LiveData is only allowed there. It
     * also has to come before any launch method, since billingClient is created here. Each call
     * registers another lifecycle listener and builds a new client.
     */
    public void init(Application application) {
        Log.i("AppLog", "BillingManager, init.");

        billingInProcess.setValue(false);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i("AppLog", "BillingManager, onActivityResumed, activity = " + activity);
                // Only these three activities trigger a purchase refresh on resume; resuming any
                // other activity changes nothing.
                if (activity instanceof LauncherActivity
                        || activity instanceof MainActivity
                        || activity instanceof ProActivity) {
                    onResumeCheck();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        BillingClient.Builder builder = BillingClient.newBuilder(application);
        builder.setListener(this);
        // Pending purchases are accepted, which is why the purchase processors check for PURCHASED
        // and ignore other states.
        builder.enablePendingPurchases();

        billingClient = builder.build();
        // The result comes back in onBillingSetupFinished, which either marks setup complete or
        // starts the retry chain.
        billingClient.startConnection(this);
    }

    /**
     * Has three outcomes. If setup is not complete, only onBillingNotReady is called. If details
     * are cached, the sheet opens at once with no callback at all. Otherwise onQueryStart is
     * called, the monthly product alone is queried, and then either onQuerySuccess is called just
     * before the sheet opens or onQueryFailed is called.
     */
    public void launchSubscriptionMonth(Activity activity, PurchaseCallback callback) {
        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionMonth, billingSetupComplete = " + billingSetupComplete);

        if (!billingSetupComplete) {
            if (callback != null) {
                callback.onBillingNotReady();
            }
            return;
        }

        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionMonth, subscriptionMonthProductDetails = " + subscriptionMonthDetails);
        if (subscriptionMonthDetails != null) {
            //缓存存在，直接拉起界面
            launchSubscriptionFlow(activity, subscriptionMonthDetails);
        } else {
            //缓存不存在，重新查订阅详情
            Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionMonth, queryProductDetailsAsync.");
            if (callback != null) {
                callback.onQueryStart();
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId("jalrazo_magnifier_subs_1");
            productBuilder.setProductType("subs");
            productList.add(productBuilder.build());
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(productList);
            QueryProductDetailsParams params = paramsBuilder.build();

            // The activity passed in is held by this listener and used only after the async
            // response arrives, so the sheet opens on whatever state that activity is in by then.
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> subscriptionProductDetailsList) {
                    Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionMonth, onProductDetailsResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != 0) {
                        //查订阅失败了
                        if (callback != null) {
                            callback.onQueryFailed();
                        }
                    } else {
                        //查订阅成功了
                        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionMonth, onProductDetailsResponse, subscriptionProductDetailsList.size() = " + subscriptionProductDetailsList.size());
                        // A successful but empty response counts as a failure. A non-empty
                        // response overwrites the shared cache, so later calls take the cached
                        // path.
                        if (subscriptionProductDetailsList.size() > 0) {
                            subscriptionMonthDetails = subscriptionProductDetailsList.get(0);
                            if (subscriptionMonthDetails != null) {
                                if (callback != null) {
                                    callback.onQuerySuccess();
                                }
                                launchSubscriptionFlow(activity, subscriptionMonthDetails);
                            } else {
                                if (callback != null) {
                                    callback.onQueryFailed();
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onQueryFailed();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same three-way flow as launchSubscriptionMonth, but it queries and caches the yearly
     * product.
     */
    public void launchSubscriptionYear(Activity activity, PurchaseCallback callback) {
        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionYear, billingSetupComplete = " + billingSetupComplete);

        if (!billingSetupComplete) {
            if (callback != null) {
                callback.onBillingNotReady();
            }
            return;
        }

        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionYear, subscriptionYearProductDetails = " + subscriptionYearDetails);
        if (subscriptionYearDetails != null) {
            //缓存存在，直接拉起界面
            launchSubscriptionFlow(activity, subscriptionYearDetails);
        } else {
            //缓存不存在，重新查订阅详情
            Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionYear, queryProductDetailsAsync.");
            if (callback != null) {
                callback.onQueryStart();
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId("jalrazo_magnifier_subs_2");
            productBuilder.setProductType("subs");
            productList.add(productBuilder.build());
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(productList);
            QueryProductDetailsParams params = paramsBuilder.build();

            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> subscriptionProductDetailsList) {
                    Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionYear, onProductDetailsResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != 0) {
                        //查订阅失败了
                        if (callback != null) {
                            callback.onQueryFailed();
                        }
                    } else {
                        //查订阅成功了
                        Log.i("AppLog", "BillingManager, launchBillingFlowForSubscriptionYear, onProductDetailsResponse, subscriptionProductDetailsList.size() = " + subscriptionProductDetailsList.size());
                        if (subscriptionProductDetailsList.size() > 0) {
                            // Fills the same field the startup prefetch fills, so whichever query
                            // finishes last sets the cached details.
                            subscriptionYearDetails = subscriptionProductDetailsList.get(0);
                            if (subscriptionYearDetails != null) {
                                if (callback != null) {
                                    callback.onQuerySuccess();
                                }
                                launchSubscriptionFlow(activity, subscriptionYearDetails);
                            } else {
                                if (callback != null) {
                                    callback.onQueryFailed();
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onQueryFailed();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null until a prefetch or an on-demand query has filled the cache, so callers showing
     * prices must handle null.
     */
    public ProductDetails getSubscriptionMonthDetails() {
        return subscriptionMonthDetails;
    }

    public ProductDetails getSubscriptionYearDetails() {
        return subscriptionYearDetails;
    }

    /**
     * Same three-way flow as the subscription launchers, but it uses the one-time product and
     * launchInappFlow, which needs no offer token.
     */
    public void launchInappOneTime(Activity activity, PurchaseCallback callback) {
        Log.i("AppLog", "BillingManager, launchBillingFlowForInappOneTime, billingSetupComplete = " + billingSetupComplete);

        if (!billingSetupComplete) {
            if (callback != null) {
                callback.onBillingNotReady();
            }
            return;
        }

        Log.i("AppLog", "BillingManager, launchBillingFlowForInappOneTime, inappOneTimeProductDetails = " + inappDetails);
        if (inappDetails != null) {
            //缓存存在，直接拉起界面
            launchInappFlow(activity, inappDetails);
        } else {
            //缓存不存在，重新查商品详情
            Log.i("AppLog", "BillingManager, launchBillingFlowForInappOneTime, queryProductDetailsAsync.");
            if (callback != null) {
                callback.onQueryStart();
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId("jalrazo_magnifier_inapp_1");
            productBuilder.setProductType("inapp");
            productList.add(productBuilder.build());
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(productList);
            QueryProductDetailsParams params = paramsBuilder.build();

            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> inappProductDetailsList) {
                    Log.i("AppLog", "BillingManager, launchBillingFlowForInappOneTime, onProductDetailsResponse, billingResult.getResponseCode() = " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != 0) {
                        //查商品失败了
                        if (callback != null) {
                            callback.onQueryFailed();
                        }
                    } else {
                        //查商品成功了
                        Log.i("AppLog", "BillingManager, launchBillingFlowForInappOneTime, onProductDetailsResponse, inappProductDetailsList.size() = " + inappProductDetailsList.size());
                        if (inappProductDetailsList.size() > 0) {
                            // A non-empty response replaces the cached one-time details, so the
                            // next call skips the query.
                            inappDetails = inappProductDetailsList.get(0);
                            if (inappDetails != null) {
                                if (callback != null) {
                                    callback.onQuerySuccess();
                                }
                                launchInappFlow(activity, inappDetails);
                            } else {
                                if (callback != null) {
                                    callback.onQueryFailed();
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onQueryFailed();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Null until the one-time product details have been loaded by either query path.
     */
    public ProductDetails getInappDetails() {
        return inappDetails;
    }

    /**
     * Only the three public launch methods call it. onQueryStart is followed by exactly one of
     * onQuerySuccess or onQueryFailed, except when the response code is 0 but the list is null,
     * which the size checks do not guard against. On the cached path none of the query methods are
     * called.
     */
    public interface PurchaseCallback {
        //BillingClient 没有初始化成功（BillingClient 就是 Google 的服务）
        void onBillingNotReady();

        //需要重新查商品详情
        void onQueryStart();

        //查商品详情失败了
        void onQueryFailed();

        //查商品详情成功了
        void onQuerySuccess();
    }

    /**
     * Receives the result of every purchase sheet. The purchase list itself is not examined. A
     * success instead triggers a full refresh, and that refresh acknowledges and records the
     * purchases through the usual processors.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.i("AppLog", "BillingManager, onPurchasesUpdated, billingResult.getResponseCode() = " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == 0) {
            //支付流程成功了
            //不做服务器校验，在这重新查一次就可以了
            refreshPurchases();
        }

        //支付流程结束了
        billingInProcess.postValue(false);
    }

    /**
     * A failed setup schedules another attempt with the current delay. A successful one resets the
     * delay to 1000 ms so that a later disconnect starts again from the shortest wait. The ready
     * flag is set before the queries so that launch calls made from now on no longer report not
     * ready.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.i("AppLog", "BillingManager, onBillingSetupFinished, billingResult.getResponseCode() = " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() != 0) {
            scheduleReconnect();
        } else {
            reconnectDelayMs = 1000L;
            billingSetupComplete = true;
            queryProductDetails();
            refreshPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i("AppLog", "BillingManager, onBillingServiceDisconnected.");

        billingSetupComplete = false;
        scheduleReconnect();
    }
}
