package com.jalrazo.magnifyingglass.magnifier.base.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers screens on the default bus; a second register or an unregister of an unknown
 * subscriber does nothing.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
