/*
 * Needed by RatingPresenter: a way to close the dialog and a Context.
 */
package com.jalrazo.magnifyingglass.magnifier.rating;

import android.content.Context;

public interface RatingView {

    void close();

    Context getContext();
}
