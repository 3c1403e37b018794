/*
 * The presenter's handle on the screen: an Activity for context and a way to close it.
 */
package com.jalrazo.magnifyingglass.magnifier.moreapps;

import android.app.Activity;

public interface MoreAppsView {

    Activity getActivity();

    void finish();

}
