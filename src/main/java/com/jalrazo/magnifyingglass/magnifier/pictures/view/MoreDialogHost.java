/*
 * Gives the action handler a context and a way to close.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.view;

import android.content.Context;

public interface MoreDialogHost {

    Context getContext();
    void close();

}
