package com.jalrazo.magnifyingglass.magnifier.billing.event;

import com.jalrazo.magnifyingglass.magnifier.base.event.BaseListFragment;

/**
 * Posted by BillingManager after each purchases query, once the pro flags are stored.
 */
public class BillingRefreshEvent extends BaseListFragment {
}
