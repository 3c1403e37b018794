package com.jalrazo.magnifyingglass.magnifier;

import android.app.Application;

import com.jalrazo.magnifyingglass.magnifier.billing.BillingManager;

/**
 * The application object. getInstance() hands it to the classes that need a context outside a
 * screen.
 */
public class MagnifierApplication extends Application {

    private static MagnifierApplication instance;

    public static MagnifierApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registers the resume checks and connects the billing client.
        BillingManager.getInstance().init(this);
    }
}
