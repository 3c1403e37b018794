/*
 * Screen contract for the purchase flow: set prices and tips, highlight one plan, read which plan
 * is checked, and finish the screen.
 */
package com.jalrazo.magnifyingglass.magnifier.pro;

import android.app.Activity;

public interface ProView {

    void setYearPrice(String price);

    boolean isMonthSelected();

    void setMonthPrice(String price);

    boolean isYearSelected();

    void selectMonth();

    void selectOneTime();

    Activity getActivity();

    void finish();

    void setMonthTip(String monthTip);

    void setYearTip(String yearTip);

    void setOneTimePrice(String oneTimePrice);

    void selectYear();

    boolean isOneTimeSelected();

}
