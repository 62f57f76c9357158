/*
 * Base activity for the app's screens. Both setContentView overloads install the layout first,
 * then look for a Toolbar with id toolbar and make it the action bar with Up enabled, so a
 * subclass only has to call setContentView. onResume and onPause report to MainApp whether the app
 * is in the foreground. The other methods are thin helpers, used by subclasses, that build
 * dialogs, toasts and snackbars, start activities, hide the keyboard and forward analytics events.
 */
package com.drabevik.expensemanager.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.AppAnalytics;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.pushnotifications.PushMessage;

/**
 * Base of the app's screens: installs the layout's Toolbar as action bar (with Up) and offers
 * the common dialogs, toasts and tracker events.
 */
public class OneAppBaseActionBarActivity extends AppCompatActivity {

    /**
     * Null when the current layout has no view with id toolbar. Each setContentView call sets it
     * again.
     */
    protected Toolbar toolbar;
    protected String mOperationType;

    @Override
    public void setContentView(int layoutResID) {
        // The content must be set before setupToolbar, because findViewById searches the view
        // installed here. setContentView(View, LayoutParams) is not overridden, so that overload
        // gets no toolbar.
        super.setContentView(layoutResID);
        setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupToolbar();
    }

    /**
     * Layouts without a Toolbar (R.id.toolbar) keep no action bar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // This cannot be null, because setSupportActionBar was just given a non-null toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen built on this base sets the flag while it is resumed. When one such screen
        // opens another, the old one pauses before the new one resumes, so the flag goes false and
        // then true again.
        MainApp.setAppInForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApp.setAppInForeground(false);
    }

    protected void closeThisActivity() {
        finish();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void sendTrackerEvent(String category, String action, String label, int value) {
        AppAnalytics.sendTrackerEvent(category, action, label, value);
    }

    /**
     * The snackbar is returned without being shown, so the caller can add actions or a callback
     * before calling show().
     */
    protected Snackbar buildSnackBar(View anchor, int resId, int duration) {
        return Snackbar.make(anchor, resId, duration);
    }

    /**
     * Yes/no confirmation; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    protected void showAlertDialog(int messageResId, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, so the listener must branch on the which argument to
        // tell yes from no.
        new AlertDialog.Builder(this)
                .setMessage(messageResId)
                .setPositiveButton(R.string.str_yes, listener)
                .setNegativeButton(R.string.str_no, listener)
                .show();
    }

    /**
     * This works like the resource version, with the message and both button texts supplied by the
     * caller.
     */
    protected void showAlertDialog(String message, String positiveText, String negativeText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    protected void showAlertMessageBox(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    protected void invokeActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Does nothing when no view has focus.
     */
    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With flags 0 the keyboard is hidden whether it was opened implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the push title and message in a dialog; nothing when both are empty.
     */
    protected void showPushMessage(PushMessage message) {
        // If only one of title or body is set, the dialog still shows, with the other one passed
        // as null.
        if (message == null || (TextUtils.isEmpty(message.getTitle()) && TextUtils.isEmpty(message.getBody())))
            return;

        new AlertDialog.Builder(this)
                .setTitle(message.getTitle())
                .setMessage(message.getBody())
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }
}
