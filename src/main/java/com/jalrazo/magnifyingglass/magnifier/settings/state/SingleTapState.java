/*
 * Carries one single-tap value, 0 for none and 1 for focus, set only by the constructor.
 */
package com.jalrazo.magnifyingglass.magnifier.settings.state;

import com.jalrazo.magnifyingglass.magnifier.base.event.BaseListFragment;

public class SingleTapState extends BaseListFragment {
    private int state = 0;

    public SingleTapState(final int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
