/*
 * Edits one recurring expense rule: a category, amount, debit or credit mode, notes, and a
 * schedule that is daily, weekly on a chosen day, or monthly on a chosen day number. When intent
 * extras are present, the rule is loaded by id into the fields; otherwise the screen starts for
 * adding and the delete button is hidden. Fields hold the working state, the update methods copy
 * it into views, and onResume redraws everything through refreshUI. The schedule is picked with
 * two chained dialogs, type then option, and the amount comes back from a separate amount editor
 * via onActivityResult. Saving checks the amount, adds or updates through the recurring database
 * adapter, and closes with RESULT_OK.
 */
package com.drabevik.expensemanager.recurring.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.view.AmountEditorActivity;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.category.viewmodel.CategorySpinnerVM;
import com.drabevik.expensemanager.db.CategoriesDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.db.RecurringDbAdapter;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.recurring.data.Recurring;

import java.util.Calendar;
import java.util.Locale;

public class RecurringExpenseActivity extends OneAppBaseActionBarActivity {

    private static final String TAG = "RecurringExpenseActivity";

    /**
     * Intent extra key holding the id of the rule to edit; onCreate reads it with a default of -1.
     */
    public static final String RECURRING_EXPENSE_ID = "recurring_expense_id";

    /**
     * Request code for the amount editor, matched again in onActivityResult.
     */
    private static final int REQUEST_EXPENSE_EDITOR = 1;

    private Spinner mSpCategories;

    private TextView mTvAmount;
    private TextView mTvRecurringInfo;
    private TextView tvCategoryTag;
    private EditText mEtNotes;

    private RadioButton mRbDebit;
    private RadioButton mRbCredit;

    /**
     * Stays -1 when adding; onUpdate and deleteRecurringExpense pass it to the database adapter as
     * the row id.
     */
    private long mCurrRecurringId = -1;
    /**
     * The category chosen in the spinner; it starts at -1 until a stored rule or a spinner
     * selection sets it.
     */
    private long mCurrCategoryId = -1;
    /**
     * Saving requires this to be greater than zero; see isValidAmount.
     */
    private double mFinalAmount = 0;

    // 0 = debit, 1 = credit
    private int mExpenseMode = Expense.MODE_DEBIT;
    // 0 = everyday, 1 = weekly, 2 = monthly
    private int mRecurringType = Recurring.DAILY;

    /**
     * Day choices are 1-based, and 0 means none has been chosen yet. The weekly value is used as a
     * Calendar.DAY_OF_WEEK, and the monthly value as a day number from 1 to 31. Both are kept, so
     * switching the type back and forth keeps each choice.
     */
    private int mWeeklyRecurringOption = 0;
    private int mMonthlyRecurringOption = 0;

    private CategoriesDbAdapter mCategoriesDb;
    private CategorySpinnerVM mCategoryAdapter;
    private RecurringDbAdapter mRecurringDb;

    /**
     * Handles the second dialog, where the user picks the day for the current weekly or monthly
     * type.
     */
    private DialogInterface.OnClickListener mRecurringOptionsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            if ( mRecurringType == Recurring.WEEKLY ) {
                // Dialog rows are 0-based, so the stored value is one more: picking the third row
                // stores 3. showRecurringOptions subtracts one again to pre-check that row.
                mWeeklyRecurringOption = ( which + 1 );
            } else if ( mRecurringType == Recurring.MONTHLY ) {
                mMonthlyRecurringOption = ( which + 1 );
            }

            updateRecurringInfo();
        }
    };

    /**
     * Handles the first dialog, where the user picks daily, weekly or monthly.
     */
    private DialogInterface.OnClickListener mRecurringTypeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // The row index becomes the type directly, so the order of recurring_type_array must
            // match the values of Recurring.DAILY, WEEKLY and MONTHLY.
            mRecurringType = which;
            // Chains straight into the option dialog for the new type; daily has no options and
            // only refreshes the summary.
            showRecurringOptions();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.activity_recurring_expense );

        mCategoriesDb = DbManager.instance().getCategoriesAdapter();
        mRecurringDb = DbManager.instance().getRecurringAdapter();

        mTvAmount = (TextView) findViewById( R.id.tvAmount );

        mTvRecurringInfo = ( TextView ) findViewById( R.id.tvRecurringInfo );

        mEtNotes = ( EditText ) findViewById( R.id.editTextNotes );

        mRbDebit = ( RadioButton ) findViewById( R.id.rbDebit );
        mRbCredit = ( RadioButton ) findViewById( R.id.rbCredit );

        mSpCategories = ( Spinner ) findViewById( R.id.spCategories );
        tvCategoryTag = ( TextView ) findViewById( R.id.tvCategoryTag );

        // Tapping the schedule summary starts the type dialog, which then leads to the option
        // dialog.
        findViewById( R.id.layoutRecurringInfo ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecurringTypes();
            }
        });

        Bundle bundle = this.getIntent().getExtras();

        // Any extras put the screen on the edit path; the operation type defaults to add if it is
        // absent.
        if ( null != bundle ) {
            mOperationType = bundle.getString( "operation_type", "operation_add" );

            mCurrRecurringId = bundle.getLong( RECURRING_EXPENSE_ID, -1 );

            // updateData returns early on a null result, so a missing id leaves the add-time
            // defaults in place.
            Recurring entity = mRecurringDb.getById( mCurrRecurringId );
            updateData( entity );

            Toast.makeText(this, R.string.expense_editor_tap_amount_to_edit, Toast.LENGTH_LONG).show();
        } else {
            mOperationType = "operation_add";

            // A new rule has no stored row to delete.
            findViewById( R.id.buttonDelete ).setVisibility( View.GONE );
        }

        mTvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowAmountEditor();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched again on every resume, before refreshUI reads from them.
        mCategoriesDb = DbManager.instance().getCategoriesAdapter();
        mRecurringDb = DbManager.instance().getRecurringAdapter();

        refreshUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeThisActivity();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected( item);
        }

        return handled;
    }

    private void refreshUI() {
        // Posts the redraw to the UI thread; every step reads the current field values, so it also
        // restores the screen after the editor dialogs or the amount editor.
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                setTitleInfo();
                // A new spinner adapter is built on each refresh, and the current category is
                // reselected in it.
                initCategoriesSpinner();
                updateCategoryTag();
                updateRecurringInfo();
                updateAmountDisplay();
                updateDebitCreditDisplay();
            }
        });
    }

    private void updateCategoryTag() {
        CategoriesDbAdapter categoryDb = DbManager.instance().getCategoriesAdapter();
        Category category = categoryDb.getById( mCurrCategoryId );
        if ( null != category ) {
            tvCategoryTag.setVisibility( View.VISIBLE );
            tvCategoryTag.setText( category.getName() );
            tvCategoryTag.setTextColor( category.getColorTag() );
        } else {
            // hide tag if category is missing
            tvCategoryTag.setVisibility( View.INVISIBLE );
        }
    }

    private void updateDebitCreditDisplay() {
        // The two radio buttons are always set opposite to each other; any mode other than debit
        // shows as credit.
        boolean debit = ( mExpenseMode == Expense.MODE_DEBIT ) ? true : false;
        mRbDebit.setChecked( debit );
        mRbCredit.setChecked( (debit) ? false : true );
    }

    /**
     * Copies a stored rule into the fields. Only the notes go straight into a view; the rest is
     * drawn by refreshUI when onResume runs after onCreate.
     */
    private void updateData( Recurring entity ) {
        if ( null == entity ) {
            return;
        }

        mCurrCategoryId = entity.getCategoryId();
        mFinalAmount = entity.getAmount();

        mEtNotes.setText( entity.getNotes() );

        mExpenseMode = entity.getMode();

        mRecurringType = entity.getType();
        // Only the option for the stored type is loaded; the other option stays 0.
        if ( mRecurringType == Recurring.WEEKLY ) {
            mWeeklyRecurringOption = entity.getOption();
        } else if ( mRecurringType == Recurring.MONTHLY ) {
            mMonthlyRecurringOption = entity.getOption();
        }
    }

    /**
     * Dispatches clicks by view id for the cancel, save and delete buttons and the two mode radio
     * buttons.
     */
    public void onClick( View v ) {
        int id = v.getId();

        if ( id == R.id.buttonCancel ) {
            this.closeThisActivity();
        } else if ( id == R.id.buttonSave ) {
            onSave();
        } else if ( id == R.id.rbDebit ) {
            mExpenseMode = Expense.MODE_DEBIT;
            updateDebitCreditDisplay();
        } else if ( id == R.id.rbCredit ) {
            mExpenseMode = Expense.MODE_CREDIT;
            updateDebitCreditDisplay();
        } else if ( id == R.id.buttonDelete ) {
            onDeleteThis();
        }
    }

    /**
     * Asks for confirmation first; only the positive button deletes, and the negative button does
     * nothing.
     */
    private void onDeleteThis() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch ( which ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteRecurringExpense();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        this.showAlertDialog(
                R.string.recurring_view_delete_prompt,
                dialogClickListener );
    }

    private void deleteRecurringExpense() {
        ExpenseDbAdapter expenseDb = DbManager.instance().getExpensesAdapter();

        // Runs before the rule is deleted, whatever the delete then returns; only the delete
        // result decides between the error toast and closing.
        expenseDb.removeRecurringTag( mCurrRecurringId );

        boolean status = mRecurringDb.delete( mCurrRecurringId );
        if ( ! status ) {
            // something happened while updating database
            Toast.makeText(this, R.string.str_something_went_wrong_prompt, Toast.LENGTH_LONG).show();
        } else {
            this.closeThisActivity();
        }

        // The event is sent for both outcomes, labelled Success or Failed.
        this.sendTrackerEvent(
                Const.AnalyticsCategory.RECURRING_EXPENSE,
                Const.AnalyticsAction.DELETE,
                status ? "Success" : "Failed",
                0 );

    }

    private void setTitleInfo() {
        // Any operation type other than add gets the edit title.
        if ( mOperationType.equals( "operation_add" )) {
            this.setTitle( this.getString(R.string.title_activity_recurring_expense) );
        } else {
            this.setTitle( this.getString( R.string.title_activity_edit_recurring_expense));
        }
    }

    private void initCategoriesSpinner() {
        mCategoryAdapter = new CategorySpinnerVM( this );
        mSpCategories.setAdapter( mCategoryAdapter );

        // The adapter is given the current id so that it can work out which position to select.
        mCategoryAdapter.setCurrentCategoryId( mCurrCategoryId );
        int pos = mCategoryAdapter.determineCurrentSelection();
        mSpCategories.setSelection( pos );

        mSpCategories.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View v, int position, long id ) {
                // Changing the selection only updates the in-memory id and the tag; nothing is
                // stored until save.
                Category entity = mCategoryAdapter.getItem( position );
                if ( null != entity ) {
                    mCurrCategoryId = entity.getId();
                    mCategoryAdapter.setCurrentCategoryId( mCurrCategoryId );

                    updateCategoryTag();
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        } );
    }

    /**
     * Builds the one-line schedule summary shown under the schedule row.
     */
    private void updateRecurringInfo() {
        String text = "";

        if ( mRecurringType == Recurring.WEEKLY ) {
            int option = mWeeklyRecurringOption;

            Calendar c = Calendar.getInstance();
            // Example: option 2 is Calendar.MONDAY, which shows as "Monday" in an English locale.
            // Option 0, no day chosen yet, shows no day.
            c.set(Calendar.DAY_OF_WEEK, option );
            String dayOfWeek = option == 0 ? "" : c.getDisplayName( Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault() );

            text = String.format( "%s %s",
                    this.getString( R.string.recurring_view_repeats_weekly_on),
                    dayOfWeek );
        } else if ( mRecurringType == Recurring.MONTHLY ) {
            int option = mMonthlyRecurringOption;

            // For example, monthly option 15 shows as the localized label followed by " 15".
            text = String.format( "%s %d",
                    this.getString( R.string.recurring_view_repeats_monthly_on),
                    option );
        } else {
            // Used for daily and for any type value other than weekly or monthly.
            text = this.getString( R.string.recurring_view_repeats_everyday );
        }

        mTvRecurringInfo.setText( text );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent result ) {
        super.onActivityResult( requestCode, resultCode, result );

        // Only amount editor results are handled here; a cancelled editor leaves the amount
        // unchanged.
        if ( REQUEST_EXPENSE_EDITOR == requestCode ) {

            if ( resultCode == RESULT_OK ) {

                Bundle bundle = result.getExtras();
                if ( null != bundle ) {

                    // Uses the same "amount" key that onShowAmountEditor uses to pass the starting
                    // value.
                    mFinalAmount = bundle.getDouble( "amount" );
                    updateAmountDisplay();
                }

            }
        }
    }

    private void updateSpinnerInfo() {

        if ( mRecurringType == Recurring.WEEKLY ) {

        } else if ( mRecurringType == Recurring.MONTHLY ) {

        }

    }

    private void onSave() {
        // Any operation type other than add or edit closes the screen without saving.
        if ( mOperationType.equals( "operation_add" )) {
            onAddNew();
        } else if ( mOperationType.equals( "operation_edit" )) {
            onUpdate();
        } else {
            this.closeThisActivity();
        }
    }

    private void onAddNew() {
        if ( validateData() ) {

            Recurring entity = new Recurring(
                    mCurrCategoryId,
                    mRecurringType,
                    getRecurringOption(),
                    mFinalAmount,
                    mExpenseMode,
                    getNotes()
                    );

            boolean status = mRecurringDb.add( entity );
            if ( ! status ) {
                // something happened while updating database

                Toast.makeText( this, getString( R.string.str_failed_update_try_again), Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( this, getString( R.string.str_success ), Toast.LENGTH_LONG ).show();

                // RESULT_OK tells the calling list screen that a rule changed; that screen then
                // starts generating pending recurring expenses.
                Intent intent = new Intent();
                intent.putExtra( "TEMP", "temp" );
                setResult( RESULT_OK, intent );

                this.closeThisActivity();
            }
        }
    }

    private void onUpdate() {
        if ( validateData() ) {
            // This constructor includes the existing id, so updateRecurring targets the stored row
            // rather than adding a new one.
            Recurring entity = new Recurring(
                    mCurrRecurringId,
                    mCurrCategoryId,
                    mRecurringType,
                    getRecurringOption(),
                    mFinalAmount,
                    mExpenseMode,
                    getNotes()
                    );
            boolean status = mRecurringDb.updateRecurring( entity );
            if ( ! status ) {
                // update failed!
                showToast( R.string.str_failed_update_try_again );
            } else {
                sendTrackerEvent(
                        Const.AnalyticsCategory.RECURRING_EXPENSE,
                        Const.AnalyticsAction.EDIT,
                        status ? "Success" : "Failed",
                        0 );

                Intent intent = new Intent();
                intent.putExtra( "TEMP", "temp" );
                setResult( RESULT_OK, intent );

                this.closeThisActivity();
            }
        }
    }

    private String getNotes() {
        return mEtNotes.getText().toString();
    }

    /**
     * Daily rules store 0; weekly and monthly rules store only the option for their own type.
     */
    private int getRecurringOption() {
        int option = 0;

        if ( mRecurringType == Recurring.DAILY ) {
            option = 0; // not needed
        } else if ( mRecurringType == Recurring.WEEKLY ) {
            option = mWeeklyRecurringOption;
        } else if ( mRecurringType == Recurring.MONTHLY ) {
            option = mMonthlyRecurringOption;
        }

        return option;
    }

    /**
     * On failure, shows a toast and reopens the amount editor, so the save stops until a valid
     * amount comes back.
     */
    private boolean validateData() {
        boolean status = true;

        if ( ! isValidAmount() ) {
            status = false;

            showToast(R.string.expense_editor_error_amount_invalid);
            onShowAmountEditor();
        }

        return status;
    }

    private boolean isValidAmount() {
        boolean valid = true;

        // Written as a negated comparison, so that 0, negative values and NaN all fail.
        if ( ! ( mFinalAmount > 0 ) ) {
            valid = false;
        }

        return valid;
    }

    private void onShowAmountEditor() {
        Intent intent = new Intent( this, AmountEditorActivity.class);
        // Passes the current amount so the editor starts from it; the result comes back under
        // REQUEST_EXPENSE_EDITOR.
        intent.putExtra( "amount", mFinalAmount);
        startActivityForResult( intent, REQUEST_EXPENSE_EDITOR );
    }

    private void updateAmountDisplay() {
        String amount = VMHelper.getLocaleFormattedAmount(
                mFinalAmount );
        mTvAmount.setText( amount );
    }

    private void showRecurringTypes() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder( this );
        builder.setIcon( R.drawable.ic_launcher);
        builder.setTitle( this.getString(R.string.recurring_view_type ));
        // The current type is pre-checked, by index.
        builder.setSingleChoiceItems( R.array.recurring_type_array,
                mRecurringType,
                mRecurringTypeListener );
        builder.show();

    }

    private void showRecurringOptions() {
        if ( mRecurringType == Recurring.DAILY ) {
            updateRecurringInfo();
        } else {
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);

            if ( mRecurringType == Recurring.WEEKLY ) {
                builder.setTitle( this.getString( R.string.recurring_view_weekly_options ) );

                // Option 0 gives -1 here, which leaves no row checked.
                builder.setSingleChoiceItems(R.array.days_of_week_array,
                        ( mWeeklyRecurringOption - 1 ),
                        mRecurringOptionsListener );
                builder.show();

            } else if ( mRecurringType == Recurring.MONTHLY ) {

                // Always offers days 1 to 31 whatever the month length; index i shows the number i
                // + 1.
                CharSequence[] days = new CharSequence[31];
                for ( int i = 0; i < 31; ++i ) {
                    days[i] = String.valueOf( i + 1 );
                }
                builder.setTitle( this.getString( R.string.recurring_view_monthly_options ));

                builder.setSingleChoiceItems(days,
                        ( mMonthlyRecurringOption - 1),
                        mRecurringOptionsListener);

                builder.show();
            }

        }
    }

}
