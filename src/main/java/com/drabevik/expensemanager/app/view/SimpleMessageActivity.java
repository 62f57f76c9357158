/*
 * Shows a single string resource in one TextView and falls back to app_name when the extra is
 * missing. Up in the toolbar closes the screen.
 */
package com.drabevik.expensemanager.app.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.drabevik.expensemanager.R;

/**
 * Shows the string resource passed as extra "string_resource_id".
 */
public class SimpleMessageActivity extends OneAppBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_message);

        // The default is used only when the extra is absent. An id that is not a string resource
        // makes getString throw Resources.NotFoundException.
        int resId = getIntent().getIntExtra("string_resource_id", R.string.app_name);
        ((TextView) findViewById(R.id.tvMessage)).setText(getString(resId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeThisActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
