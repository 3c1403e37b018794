/*
 * Carries one camera-sound value, 1 for on and 0 for off, set only by the constructor.
 */
package com.jalrazo.magnifyingglass.magnifier.settings.state;

import com.jalrazo.magnifyingglass.magnifier.base.event.BaseListFragment;

public class CameraSoundState extends BaseListFragment {
    private int state = 0;

    public CameraSoundState(final int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
