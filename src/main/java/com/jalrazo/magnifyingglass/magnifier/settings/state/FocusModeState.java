/*
 * Carries one focus-mode value, 0 for picture and 1 for video, set only by the constructor.
 */
package com.jalrazo.magnifyingglass.magnifier.settings.state;

import com.jalrazo.magnifyingglass.magnifier.base.event.BaseListFragment;

public class FocusModeState extends BaseListFragment {
    private int state = 0;

    public FocusModeState(final int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
