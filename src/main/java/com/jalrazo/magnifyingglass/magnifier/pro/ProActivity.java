/*
 * Shows the purchase screen with month, year and one-time plans and forwards every click, by view
 * id, to ProPresenter. The presenter drives the screen back through the ProView methods here.
 * Selection lives in the three checkboxes: each select method clears all rows and then highlights
 * one, and the is-selected methods read the checkboxes back. From onCreate until onDestroy the
 * activity listens for billing refresh events and hands them to the presenter.
 */
package com.jalrazo.magnifyingglass.magnifier.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.base.BaseActivity;
import com.jalrazo.magnifyingglass.magnifier.base.event.EventBusHelper;
import com.jalrazo.magnifyingglass.magnifier.billing.event.BillingRefreshEvent;
import com.jalrazo.magnifyingglass.magnifier.pro.presenter.ProPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProActivity extends BaseActivity implements ProView {

    private LinearLayout monthLayout;
    private TextView monthPriceView;
    private CheckBox monthCheckBox;
    private TextView monthTipView;
    private TextView yearPriceView;
    private LinearLayout yearLayout;
    private CheckBox yearCheckBox;
    private ImageView yearAwesomeView;
    private TextView yearTipView;
    private LinearLayout oneTimeLayout;
    private CheckBox oneTimeCheckBox;
    private TextView oneTimePriceView;

    private ProPresenter presenter;
    /**
     * Close, continue and the three plan rows share this listener, and the presenter tells them
     * apart by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onClick(view.getId());
        }
    };

    /**
     * Registration follows loadPrices and is undone in onDestroy.
     */
    private void initPresenter() {
        presenter = new ProPresenter(this);
        presenter.loadPrices();
        EventBusHelper.register(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_pro);
        findViewById(R.id.close_view).setOnClickListener(clickListener);
        findViewById(R.id.continue_view).setOnClickListener(clickListener);
        monthLayout = findViewById(R.id.month_layout);
        monthLayout.setOnClickListener(clickListener);
        monthCheckBox = findViewById(R.id.month_checkbox);
        monthPriceView = findViewById(R.id.month_price_view);
        monthTipView = findViewById(R.id.month_tip_view);
        yearLayout = findViewById(R.id.year_layout);
        yearLayout.setOnClickListener(clickListener);
        yearCheckBox = findViewById(R.id.year_checkbox);
        yearPriceView = findViewById(R.id.year_price_view);
        yearAwesomeView = findViewById(R.id.year_awesome_view);
        yearTipView = findViewById(R.id.year_tip_view);
        oneTimeLayout = findViewById(R.id.one_time_layout);
        oneTimeLayout.setOnClickListener(clickListener);
        oneTimeCheckBox = findViewById(R.id.one_time_checkbox);
        oneTimePriceView = findViewById(R.id.one_time_price_view);
    }

    /**
     * Clears the highlight, check and tips on all three rows. Each select method calls it first,
     * so exactly one row ends up checked.
     */
    private void resetSelection() {
        // A transparent colour removes the highlight drawable.
        monthLayout.setBackgroundColor(Color.TRANSPARENT);
        monthCheckBox.setChecked(false);
        monthTipView.setVisibility(View.GONE);
        yearLayout.setBackgroundColor(Color.TRANSPARENT);
        yearCheckBox.setChecked(false);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        yearAwesomeView.setVisibility(View.INVISIBLE);
        yearTipView.setVisibility(View.GONE);
        oneTimeLayout.setBackgroundColor(Color.TRANSPARENT);
        oneTimeCheckBox.setChecked(false);
    }

    /**
     * Static entry point that starts this screen from the caller's context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views are bound before the presenter is built and asked for prices, so setters such as
     * setMonthPrice find their fields already set.
     */
    private void init() {
        initViews();
        initPresenter();
    }

    @Override
    public void setYearPrice(String price) {
        yearPriceView.setText(price);
    }

    /**
     * Reads the checkbox itself, so the answer reflects the last select call.
     */
    @Override
    public boolean isMonthSelected() {
        return monthCheckBox.isChecked();
    }

    @Override
    public void setMonthPrice(String monthPrice) {
        monthPriceView.setText(monthPrice);
    }

    @Override
    public boolean isYearSelected() {
        return yearCheckBox.isChecked();
    }

    @Override
    public void selectMonth() {
        resetSelection();
        monthLayout.setBackgroundResource(R.drawable.pro_item_bg);
        monthCheckBox.setChecked(true);
        monthTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectOneTime() {
        resetSelection();
        oneTimeLayout.setBackgroundResource(R.drawable.pro_item_bg);
        oneTimeCheckBox.setChecked(true);
    }

    @Override
    public void setMonthTip(String monthTip) {
        monthTipView.setText(monthTip);
    }

    @Override
    public void setYearTip(String yearTip) {
        yearTipView.setText(yearTip);
    }

    @Override
    public void setOneTimePrice(String oneTimePrice) {
        oneTimePriceView.setText(oneTimePrice);
    }

    @Override
    public void selectYear() {
        resetSelection();
        yearLayout.setBackgroundResource(R.drawable.pro_item_bg);
        yearCheckBox.setChecked(true);
        yearAwesomeView.setVisibility(View.VISIBLE);
        yearTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOneTimeSelected() {
        return oneTimeCheckBox.isChecked();
    }

    /**
     * Hands the presenter this activity for calls that need an Activity rather than the view
     * interface.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the presenter may update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingRefreshFinishEvent(BillingRefreshEvent event) {
        presenter.onBillingRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Pairs with the register call in initPresenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

}
