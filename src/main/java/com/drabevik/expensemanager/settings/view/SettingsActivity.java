/*
 * Settings screen. The activity only hosts SettingsFragment, which loads preferences.xml, attaches
 * listeners to three preferences and seeds their views from AppPreferences. Budget edits are
 * parsed and stored by hand. A tap on the currency preference opens a chooser built from the
 * currencies table. Both paths end in updateBudgetViews, so the displayed budget matches the
 * stored amount and currency.
 */
package com.drabevik.expensemanager.settings.view;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.CurrencyDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.settings.viewmodel.CurrencyPreference;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Currency, monthly budget and notification switch. The preferences are not persisted by the
 * framework; every change is written through AppPreferences (file pw_preferences).
 */
public class SettingsActivity extends OneAppBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the existing one, and another replace would discard it for a fresh copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeThisActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The class is static so the framework can recreate the fragment without an instance of the
     * enclosing activity.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private CurrencyPreference mCurrencyPref;
        private EditTextPreference mBudgetPref;
        private CheckBoxPreference mNotificationsPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The casts assume preferences.xml declares these keys with these preference types. A
            // wrong type throws ClassCastException, and a missing key gives null and fails at the
            // listener calls below.
            mCurrencyPref = (CurrencyPreference) findPreference(AppPreferences.DEFAULT_CURRENCY);
            mBudgetPref = (EditTextPreference) findPreference(AppPreferences.MONTHLY_BUDGET);
            mNotificationsPref = (CheckBoxPreference) findPreference(AppPreferences.SHOW_NOTIFICATIONS);

            // Currency takes a click listener rather than a change listener, because the choice is
            // made in the dialog of showCurrencyChooser.
            mCurrencyPref.setOnPreferenceClickListener(this);
            mBudgetPref.setOnPreferenceChangeListener(this);
            mNotificationsPref.setOnPreferenceChangeListener(this);

            AppPreferences prefs = AppPreferences.instance();
            mCurrencyPref.update(prefs.getSavedCurrencyInfo());
            mNotificationsPref.setChecked(prefs.canShowNotifications());
            updateBudgetViews();
        }

        /**
         * Budget summary is formatted in the saved currency, so it follows currency changes too.
         */
        private void updateBudgetViews() {
            double budget = AppPreferences.instance().getMonthlyBudget();
            // The text is seeded with two decimals in the default locale, the same locale the
            // parser in onPreferenceChange uses. For example, 1500.5 becomes 1500,50 in a German
            // locale.
            mBudgetPref.setText(String.format(Locale.getDefault(), "%.2f", budget));
            mBudgetPref.setSummary(VMHelper.getLocaleFormattedAmount(budget));
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == mNotificationsPref) {
                // Returning true lets the checkbox take the new state, which has just been stored.
                AppPreferences.instance().setShowNotifications((Boolean) newValue);
                return true;
            }

            // Monthly budget, parsed in the default locale as AppPreferences reads it back.
            try {
                // Only the budget preference reaches here, since it is the only other one given
                // this listener. NumberFormat.parse reads the longest numeric prefix, so 12abc
                // stores 12 and -5 stores -5. Text with no leading number, including an empty
                // string, throws ParseException.
                double budget = NumberFormat.getInstance(Locale.getDefault()).parse((String) newValue).doubleValue();
                AppPreferences.instance().setMonthlyBudget(budget);
                updateBudgetViews();
            } catch (ParseException e) {
                // Nothing is saved on this path, so the views keep the previous budget.
                Toast.makeText(getActivity(), R.string.settings_error_budget_invalid, Toast.LENGTH_SHORT).show();
            }
            // The views were set above, so the preference must not take the raw text.
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showCurrencyChooser();
            return true;
        }

        /**
         * Lists every currency of the currencies table; picking one saves it.
         */
        private void showCurrencyChooser() {
            // The list is final so the click listener can index it by the tapped row. names is
            // built in the same order.
            final List<CurrencyInfo> currencies = new ArrayList<>();
            CurrencyDbAdapter currencyDb = DbManager.instance().getCurrencyAdapter();
            // fetchAll returns null for an empty table, or else a cursor already on its first row,
            // which is why a do-while reads it.
            Cursor cursor = currencyDb.fetchAll();
            if (cursor != null) {
                do {
                    CurrencyInfo info = currencyDb.getCurrencyInfo(cursor);
                    // Rows that fail to read are skipped, so positions follow this list rather
                    // than the cursor.
                    if (info != null)
                        currencies.add(info);
                } while (cursor.moveToNext());
                cursor.close();
            }

            // With no currencies the dialog still opens, showing only the title and Cancel.
            String[] names = new String[currencies.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = String.format("%s (%s)", currencies.get(i).getName(), currencies.get(i).getCode());

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_currency)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row of names, and the same index is used in
                            // currencies.
                            CurrencyInfo info = currencies.get(which);
                            AppPreferences.instance().setCurrencyInfo(info);
                            mCurrencyPref.update(info);
                            // The currency is saved before the summary is reformatted, so the new
                            // symbol appears.
                            updateBudgetViews();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }
}
