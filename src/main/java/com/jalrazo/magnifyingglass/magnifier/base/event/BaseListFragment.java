package com.jalrazo.magnifyingglass.magnifier.base.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's bus events, despite its name: post() sends the event itself on the default
 * bus.
 */
public class BaseListFragment {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
