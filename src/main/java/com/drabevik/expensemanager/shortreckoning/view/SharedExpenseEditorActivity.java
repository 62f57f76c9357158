/*
 * Editor screen for one shared expense, opened by ShortReckoningActivity with a parcelled
 * ShortReckoning under the key ShortReckoning.NAME. Because the parcel carries only the id, the
 * received object has no name, people or expenses.
 */
package com.drabevik.expensemanager.shortreckoning.view;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.shortreckoning.data.ShortReckoning;

public class SharedExpenseEditorActivity extends ActionBarActivity {
    private ShortReckoning mShortReckoning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_expense_editor);

        // Extras are null when the activity is started without any, and then mShortReckoning stays
        // null.
        Bundle data = getIntent().getExtras();
        if(null != data){
            mShortReckoning = data.getParcelable(ShortReckoning.NAME);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shared_expense_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
