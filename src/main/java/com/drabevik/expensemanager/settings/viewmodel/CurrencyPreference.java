/*
 * Shows a currency's name and code as the summary line of a settings preference; both constructors
 * pass straight through to Preference.
 */
package com.drabevik.expensemanager.settings.viewmodel;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drabevik.expensemanager.currency.data.CurrencyInfo;

/**
 * custom Preference for handling Currency display info.
 */
public class CurrencyPreference extends Preference {

    public CurrencyPreference(Context context) {
        super(context);
    }

    public CurrencyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    /**
     * A null info leaves the current summary untouched; otherwise the summary becomes name, space,
     * code, so a currency named Euro with code EUR shows "Euro EUR".
     */
    public void update(CurrencyInfo info) {
        if (null != info) {
            String summary = String.format("%s %s", info.getName(), info.getCode());
            setSummary(summary);
        }

    }


}
