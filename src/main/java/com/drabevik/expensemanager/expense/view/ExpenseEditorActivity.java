/*
 * Lets the user create a new expense, or view, edit or delete a stored one. The form's values are
 * kept in activity fields and written to the expense database adapter only on save or delete.
 * onCreate picks the operation from the launch extras and loads the stored expense into those
 * fields. onResume then redraws every widget from the fields through refreshUI. The amount is
 * typed in a separate amount editor activity whose result comes back through onActivityResult, and
 * the date lives in the inner CustomDate and changes through a DatePickerDialog; saving validates
 * amount and date before adding or updating, and recurring expenses are shown read-only.
 */
package com.drabevik.expensemanager.expense.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calculator2.Utils;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;
import com.drabevik.expensemanager.app.view.AmountEditorActivity;
import com.drabevik.expensemanager.app.view.AmountEditorActivityGB;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.OneAppDate;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.category.viewmodel.CategorySpinnerVM;
import com.drabevik.expensemanager.db.CategoriesDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.expense.data.Expense;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Expense editor. user can add new expense or edit existing expense
 */
public class ExpenseEditorActivity extends OneAppBaseActionBarActivity {
    private static final String TAG = "ExpenseEditorActivity";

    /*
     * Extra containing id of the expense the activity is showing.
     *
     */
    final public static String EXPENSE_ID = "expense_id";

    /**
     * Request code for the amount editor; onActivityResult reads an amount only from results that
     * carry this code.
     */
    private static final int REQUEST_EXPENSE_EDITOR = 1;


    private ExpenseDbAdapter mExpenseDb;
    private CategorySpinnerVM mCategoryAdapter;

    private EditText mEtNotes;
    private TextView mTvAmount;
    private TextView mTvDateInfo;
    private RadioButton mRbDebit;
    private RadioButton mRbCredit;
    private Spinner mSpCategories;
    private TextView tvCategoryTag;

    /**
     * Id of the stored expense being edited or deleted; -1 means no id was given, which is also
     * what a new expense starts with and what clearFields resets to.
     */
    private long mCurrExpenseId = -1;
    /**
     * Category chosen for the expense, kept in step with the spinner selection; -1 until an
     * expense is loaded or a category is picked.
     */
    private long mCurrCategoryId = -1;
    private long mRecurringId = -1;

    private CustomDate mDate;

    /**
     * Copied from the loaded expense; when true the form is shown read-only and the save button is
     * hidden.
     */
    private boolean mIsRecurring = false;
    /**
     * Amount loaded from the expense or returned by the amount editor; zero counts as no amount
     * and fails validation.
     */
    private double mFinalAmount = 0;
    private int mExpenseMode = Expense.MODE_DEBIT; // default mode debit
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_expense);

        mExpenseDb = DbManager.instance().getExpensesAdapter();

        mTvDateInfo = (TextView) findViewById(R.id.tvDateInfo);
        mTvAmount = (TextView) findViewById(R.id.tvAmount);
        tvCategoryTag = (TextView)findViewById(R.id.tvCategoryTag);

        mEtNotes = (EditText) findViewById(R.id.editTextNotes);
        mRbDebit = (RadioButton) findViewById(R.id.rbDebit);
        mRbCredit = (RadioButton) findViewById(R.id.rbCredit);

        mDate = new CustomDate();
        mSpCategories = (Spinner) findViewById(R.id.spCategories);

        // update data based on operation
        Intent thisIntent = getIntent();
        // Any extras at all select the load path; only a launch without extras hides the delete
        // button and opens the amount editor.
        Bundle bundle = thisIntent.getExtras();
        if (bundle != null) {
            // The operation type defaults to add when missing, so an expense id passed without a
            // type still saves as a new expense.
            mOperationType = bundle.getString("operation_type", "operation_add");
            mCurrExpenseId = bundle.getLong(EXPENSE_ID, -1);

            // Without an id the lookup uses -1; if it returns null, updateData leaves the defaults
            // in place.
            Expense expense = mExpenseDb.getById(mCurrExpenseId);
            updateData(expense);
            // The tap-to-edit hint is shown only when the form will be editable.
            if (!mIsRecurring)
                Toast.makeText(this, R.string.expense_editor_tap_amount_to_edit, Toast.LENGTH_LONG).show();
        } else {
            mOperationType = "operation_add";
            // remove delete button
            findViewById(R.id.buttonDelete).setVisibility(View.GONE);
            // A new expense starts by opening the amount editor straight away.
            onShowAmountEditor(); // prompt for adding amount
        }



        mTvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAmountEditor();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onActivityResult, so coming back from the amount editor redraws
        // the form with the new amount.
        mExpenseDb = DbManager.instance().getExpensesAdapter();
        refreshUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_expense, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isEventHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                closeThisActivity();
                isEventHandled = true;
                break;
            default:
                isEventHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isEventHandled;
    }

    /**
     * Posted through runOnUiThread so the widget updates run on the main thread; each call
     * rebuilds the categories spinner with a fresh adapter and reapplies the recurring lock last.
     */
    private void refreshUI()
    {
        // update UI now
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.layoutRecurringInfo).setVisibility(mIsRecurring ? View.VISIBLE : View.GONE);
                initCategoriesSpinner();
                updateCategoryTag();
                updateAmountDisplay();
                setTitleInfo();
                updateDebitCreditDisplay();
                updateDateDisplay();
                disableRecurringControls();
            }
        });
    }

    /**
     * Shows the name and colour of the category with id mCurrCategoryId, or hides the tag while
     * keeping its space when the lookup returns null.
     */
    private void updateCategoryTag()
    {
        CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();
        Category category = categoriesDb.getById(mCurrCategoryId);
        if (category != null){
            tvCategoryTag.setVisibility(View.VISIBLE);
            tvCategoryTag.setText(category.getName());
            tvCategoryTag.setTextColor(category.getColorTag());

        }
        else
            tvCategoryTag.setVisibility(View.INVISIBLE);
    }
    /**
     * Only disables; nothing in this class re-enables these widgets or shows the save button again
     * once a recurring expense has been drawn.
     */
    private void disableRecurringControls() {
        if (mIsRecurring) {
            // disable all controls
            findViewById(R.id.tvAmount).setClickable(false);
            mRbDebit.setEnabled(false);
            mRbCredit.setEnabled(false);
            mSpCategories.setEnabled(false);
            mTvDateInfo.setEnabled(false);
            mEtNotes.setEnabled(false);

            // disable buttons
            findViewById(R.id.buttonSave).setVisibility(View.GONE);
        }
    }

    /**
     * Any mode other than debit shows as credit, so exactly one of the two radio buttons is
     * checked.
     */
    private void updateDebitCreditDisplay() {
        mRbDebit.setChecked((mExpenseMode == Expense.MODE_DEBIT) ? true : false);
        mRbCredit.setChecked((mExpenseMode != Expense.MODE_DEBIT) ? true : false);
    }

    /**
     * fill prefill fields. data based on operation type
     *
     * @param expense
     */
    private void updateData(Expense expense) {
        // A null expense, such as one not found by id, leaves every field at its default.
        if (expense != null) {
            mCurrCategoryId = expense.getCategoryId();
            mDate.fromExpense(expense);
            mFinalAmount = expense.getAmount();
            mEtNotes.setText(expense.getNotes());
            mExpenseMode = expense.getMode();
            mIsRecurring = expense.isRecurring();
            mRecurringId = expense.getRecurringId();

        }
    }

    /**
     * Shared click handler for the buttons, radio buttons and date label, dispatched on the view
     * id; ids not listed here are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buttonCancel) {
            closeThisActivity();
        } else if (id == R.id.buttonSave) {
            onSaveExpense();
        } else if (id == R.id.rbDebit) {
            mExpenseMode = Expense.MODE_DEBIT;
            updateDebitCreditDisplay();
        } else if (id == R.id.rbCredit) {
            mExpenseMode = Expense.MODE_CREDIT;
            updateDebitCreditDisplay();
        } else if (id == R.id.tvDateInfo) {
            showDatePicker();
        } else if (id == R.id.buttonDelete) {
            onDeleteThis();
        }
    }

    private void showDatePicker() {
        // mDate keeps a zero-based month, which is what DatePickerDialog expects, so no conversion
        // is needed here or in mDateListener.
        DatePickerDialog dpkDialog = new DatePickerDialog(this, mDateListener, mDate.getYear(), mDate.getMonth() , mDate.getDayOfMonth());
        dpkDialog.show();
    }

    private void onDeleteThis() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the positive button acts. A failed delete shows a toast and keeps the
                    // editor open. The analytics event is sent in both cases, labelled Success or
                    // Failed.
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        boolean result = mExpenseDb.delete(mCurrExpenseId);
                        if (!result)
                            Toast.makeText(ExpenseEditorActivity.this, R.string.expense_editor_delete_expense_failed, Toast.LENGTH_LONG).show();
                        else
                            closeThisActivity();
                        sendTrackerEvent(Const.AnalyticsCategory.EXPENSE, Const.AnalyticsAction.DELETE,
                                (result ? "Success" : "Failed"), 0);
                        break;
                }
            }
        };

        showAlertDialog(R.string.expense_editor_delete_expense_prompt, dialogClickListener);
    }

    private void setTitleInfo() {
        // Only operation_edit gives the edit title; add and any other value show the add title.
        if (mOperationType.equals("operation_edit")) {
            setTitle(getString(R.string.title_activity_edit_expense));
        } else {
            setTitle(getString(R.string.title_activity_add_expense));
        }
    }

    private void updateDateDisplay()
    {
        // The date text is wrapped in bold markup and rendered through Html.fromHtml.
        String dateInfo = String.format("%s <b>%s</b>", getString(R.string.expense_editor_expense_on), mDate.toString());
        mTvDateInfo.setText(Html.fromHtml(dateInfo));
    }

    private void initCategoriesSpinner() {

        // A new adapter is built each time refreshUI runs, and it is given the current category id
        // before it is asked which position to select.
        mCategoryAdapter = new CategorySpinnerVM(this);
        mSpCategories.setAdapter(mCategoryAdapter);

        // select current category
        mCategoryAdapter.setCurrentCategoryId(mCurrCategoryId);
        mSpCategories.setSelection(mCategoryAdapter.determineCurrentSelection());

        // update data
        mSpCategories.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // The spinner can also report its initial selection through this listener, so
                // mCurrCategoryId follows whatever position the adapter selected.
                Category category = mCategoryAdapter.getItem(position);
                if (category != null) {

                    mCurrCategoryId = category.getId();

                    // update selection
                    mCategoryAdapter.setCurrentCategoryId(mCurrCategoryId);
                    updateCategoryTag();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EXPENSE_EDITOR) {
            // A cancelled editor leaves mFinalAmount unchanged; an OK result without an amount
            // extra sets it to 0, which later fails validation.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    mFinalAmount = bundle.getDouble("amount", 0);
                    updateAmountDisplay();
                }
            }
        }
    }

    private void onSaveExpense()
    {
        // Any operation type other than add or edit just closes the activity without saving.
        if (mOperationType.equals("operation_add"))
            onAddNewExpense();
        else if (mOperationType.equals("operation_edit"))
            onUpdateExpense();
        else
            closeThisActivity();
    }

    private void onAddNewExpense() {
        if (validateData()) {
            String notes = getNotes();
            // New expenses are always created as non-recurring. The date string and the split day,
            // month, year and week fields all come from mDate.
            Expense expense = new Expense(mCurrCategoryId, mFinalAmount, mExpenseMode,
                    mDate.toString(),
                    mDate.getDayOfMonth(), mDate.getMonth(), mDate.getYear(),
                    mDate.getWeekOfMonth(), mDate.getWeekOfYear(), notes,
                    false);

            boolean result = mExpenseDb.add(expense);
            if (!result) {
                Toast.makeText(this, getString(R.string.str_something_went_wrong_prompt), Toast.LENGTH_LONG).show();
            } else {

                // After a successful add, the user either clears the form for another expense
                // (positive) or closes the editor (negative). The operation type stays add, so the
                // next save adds again.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                clearFields();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked (close)
                                closeThisActivity();
                                break;
                        }
                    }
                };

                // show confirmation dialog
                showAlertDialog(R.string.expense_editor_add_new_prompt, listener);
            }
        }
    }

    private String getNotes() {
        return mEtNotes.getText().toString();
    }

    /**
     * Resets the form to a fresh new expense: no category, no stored id, zero amount, empty notes,
     * the date from init() and debit mode.
     */
    private void clearFields() {
        // clear everything
        mCurrCategoryId = -1;
        mCurrExpenseId = -1;

        mFinalAmount = 0;
        updateAmountDisplay();
        mEtNotes.getText().clear();

         mDate.init();
        updateDateDisplay();

        // reset mode
        mExpenseMode = Expense.MODE_DEBIT;
        updateDebitCreditDisplay();
    }

    /**
     * update status of expense
     */
    private void onUpdateExpense() {

        if (validateData()) {
            String notes = getNotes();
            // The update keeps the original expense id, recurring flag and recurring id, so only
            // the editable fields change.
            Expense expense = new Expense(mCurrExpenseId, mCurrCategoryId, mFinalAmount, mExpenseMode,
                    mDate.toString(), mDate.getDayOfMonth(), mDate.getMonth(), mDate.getYear(), mDate.getWeekOfMonth(),
                    mDate.getWeekOfYear(), notes, mIsRecurring, mRecurringId);

            boolean result = mExpenseDb.updateExpense(expense);
            // On failure the editor stays open so the user can retry; the analytics event is sent
            // only after a successful update.
            if (!result) {
                showToast(R.string.str_failed_update_try_again);
            } else {
                closeThisActivity();
                sendTrackerEvent(Const.AnalyticsCategory.EXPENSE, Const.AnalyticsAction.EDIT,
                        (result ? "Success" : "Failed"), 0);
            }
        }
    }

    /**
     * Amount is checked before date, so each save reports at most one error; an invalid amount
     * also reopens the amount editor.
     */
    private boolean validateData() {
        boolean valid = false;

        if (!isValidAmount()) {
            showToast(R.string.expense_editor_error_amount_invalid);
            onShowAmountEditor(); // show editor again
        } else if (!isValidDate()) {
            showToast(getString(R.string.expense_editor_date_invalid_selected));
        }
        else
            valid = true;

        return valid;
    }

    private boolean isValidAmount()
    {
        // Only exactly zero is rejected: 0 fails, while a negative amount such as -5 passes.
        return mFinalAmount != 0f;
    }
    private boolean isValidDate()
    {
        // A date later than today is rejected; today itself passes, because greaterThanToday
        // compares with after().
        return !mDate.greaterThanToday();
    }

    private void onShowAmountEditor() {
        Intent intent;

        // Lollipop and newer get AmountEditorActivity, older versions AmountEditorActivityGB; both
        // receive the current amount, so editing starts from it.
        if (Utils.hasLollipop())
            intent = new Intent(this, AmountEditorActivity.class);
        else
            intent = new Intent(this, AmountEditorActivityGB.class);



        intent.putExtra("amount", mFinalAmount);
        startActivityForResult(intent, REQUEST_EXPENSE_EDITOR);
    }

    private void updateAmountDisplay() {
        String amountStr = VMHelper.getLocaleFormattedAmount(mFinalAmount);
        mTvAmount.setText(amountStr);
    }

    /**
     * Holds the editor's date as day, zero-based month, year and week numbers on top of
     * OneAppDate, and adds loading from an expense and the future-date check.
     */
    private class CustomDate extends OneAppDate
    {
        public CustomDate() {
            super();
        }

        public void fromExpense(Expense expense)
        {
            // If reading any field from the expense throws, the date falls back to what init()
            // sets rather than keeping a partly copied date.
            try {
                this.setMonth(expense.getMonth());
                this.setDayOfMonth(expense.getDayOfMonth());
                this.setYear(expense.getYear());
                this.setWeekOfMonth(expense.getWeekOfMonth());
                this.setWeekOfYear(expense.getWeekOfYear());
            } catch (Exception ex) {
                this.init();
            }
        }

        @Override
        public void update(int day, int month, int year) {
            this.setDayOfMonth(day);
            this.setMonth(month);
            this.setYear(year);

            // The week numbers are derived rather than picked. The calendar is set to the chosen
            // day and asked for WEEK_OF_MONTH and WEEK_OF_YEAR, which depend on the default
            // locale's first day of the week.
            java.util.Calendar c = java.util.Calendar.getInstance(Locale.getDefault());

            c.set(java.util.Calendar.DAY_OF_MONTH, this.getDayOfMonth());
            c.set(java.util.Calendar.MONTH, this.getMonth());
            c.set(java.util.Calendar.YEAR, this.getYear());

            this.setWeekOfMonth(c.get(java.util.Calendar.WEEK_OF_MONTH));
            this.setWeekOfYear(c.get(java.util.Calendar.WEEK_OF_YEAR));
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public boolean greaterThanToday()
        {
            java.util.Calendar c = java.util.Calendar.getInstance();

            // get current date info
            int currYear = c.get(java.util.Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the one-based month in the
            // event string.
            int currMonth = (c.get(java.util.Calendar.MONTH) + 1);
            int currDayOfMonth = c.get(java.util.Calendar.DAY_OF_MONTH);

            boolean isGreater = false;

            // Both dates become day-month-year strings parsed with the same pattern, which drops
            // the time of day so only calendar dates are compared. For example, day 5 with stored
            // month 2 becomes 5-3 followed by the year, and the pattern accepts the single-digit
            // day and month.
            SimpleDateFormat dfDate  = new SimpleDateFormat("dd-MM-yyyy");
            // stored month is zero-based, the pattern expects one-based
            String eventDate  = String.format("%d-%d-%d",
                    ExpenseEditorActivity.this.mDate.getDayOfMonth(),
                    ExpenseEditorActivity.this.mDate.getMonth() + 1,
                    ExpenseEditorActivity.this.mDate.getYear());

            String today = String.format("%d-%d-%d", currDayOfMonth, currMonth, currYear);
            try {
                Date event = dfDate.parse(eventDate);
                Date cal = dfDate.parse(today);

                if(event.after(cal))
                    isGreater = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return isGreater;
        }
    }

    /**
     * Initialized when the activity is constructed, so it exists before showDatePicker uses it. It
     * passes the picker's values in update's day, month, year order and then redraws the date
     * label.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mDate.update(dayOfMonth, monthOfYear, year);
            updateDateDisplay();
        }
    };
}
