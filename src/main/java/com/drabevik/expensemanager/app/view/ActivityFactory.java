/*
 * Static helpers that each build an explicit Intent for one screen, attach the extras that screen
 * reads, and start it from the given context. The extra keys are plain string literals, so they
 * must match the keys each target reads. Editor screens get an operation_type of "operation_edit"
 * and an id only when a model is passed; with null they open with no extras. No values are checked
 * or converted here.
 */
package com.drabevik.expensemanager.app.view;

import android.content.Context;
import android.content.Intent;

import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.view.ExpenseEditorActivity;
import com.drabevik.expensemanager.expense.view.ExpensesViewerActivity;
import com.drabevik.expensemanager.home.view.CurrentMonthFragment;
import com.drabevik.expensemanager.income.view.AllIncomeViewerActivity;
import com.drabevik.expensemanager.recurring.model.RecurringModel;
import com.drabevik.expensemanager.recurring.view.RecurringExpenseActivity;
import com.drabevik.expensemanager.settings.view.SettingsActivity;
import com.drabevik.expensemanager.statistics.view.DistributionActivity;
import com.drabevik.expensemanager.statistics.view.ExpenditureRangeViewActivity;

public class ActivityFactory {
    // DistributionActivity
    public static void DistributionActivity(Context appContext, int month, int year) {
        // Call new screens
        Intent intent = new Intent(appContext, DistributionActivity.class);
        // Month and year go through exactly as the caller passed them, with no change of
        // numbering.
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        appContext.startActivity(intent);
    }

    /**
     * A null model opens the editor for a new expense. A model adds the edit marker and its
     * expense id.
     */
    public static void ExpenseEditorActivity(Context appContext, ExpenseModel model) {
        Intent intent = new Intent(appContext, ExpenseEditorActivity.class);
        if (model != null) {
            intent.putExtra("operation_type", "operation_edit");
            intent.putExtra("expense_id", model.getExpenseId());
        }
        appContext.startActivity(intent);

    }

    public static void ExpenseViewerActivity(Context appContext, int month, int year) {
        Intent intent = new Intent(appContext, ExpensesViewerActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        appContext.startActivity(intent);

    }

    /**
     * Sends -1 in place of a month. That is the only difference from the month overload, which
     * sends the caller's month.
     */
    public static void ExpenseViewerActivity(Context appContext, int year) {
        Intent intent = new Intent(appContext, ExpensesViewerActivity.class);
        intent.putExtra("month", -1);
        intent.putExtra("year", year);
        appContext.startActivity(intent);

    }

    /**
     * The range goes out as four separate extras. Nothing checks that the start comes before the
     * end.
     */
    public static void ExpenditureRangeViewActivity(Context appContext, int startMonth, int startYear, int endMonth, int endYear) {
        Intent intent = new Intent(appContext, ExpenditureRangeViewActivity.class);
        intent.putExtra("from_month", startMonth);
        intent.putExtra("from_year", startYear);
        intent.putExtra("to_month", endMonth);
        intent.putExtra("to_year", endYear);
        appContext.startActivity(intent);
    }

    public static void CurrentMonthActivity(Context appContext) {

        Intent intent = new Intent(appContext, CurrentMonthFragment.class);
        appContext.startActivity(intent);

    }

    public static void SettingsActivity(Context appContext) {

        Intent intent = new Intent(appContext, SettingsActivity.class);
        appContext.startActivity(intent);

    }

    public static void AllIncomeViewerActivity(Context appContext) {
        Intent intent = new Intent(appContext, AllIncomeViewerActivity.class);
        appContext.startActivity(intent);
    }

    /**
     * Recurring edits use the key "recurring_expense_id", not the "expense_id" key the expense
     * editor gets.
     */
    public static void RecurringExpenseActivity(Context appContext, RecurringModel model) {
        Intent intent = new Intent(appContext, RecurringExpenseActivity.class);
        if (model != null) {
            intent.putExtra("operation_type", "operation_edit");
            intent.putExtra("recurring_expense_id", model.getId());
        }
        appContext.startActivity(intent);
    }

    /**
     * Only the resource id is sent; the target screen resolves it to text.
     */
    public static void SimpleMessageActivity(Context appContext, int stringResourceId) {
        Intent intent = new Intent(appContext, SimpleMessageActivity.class);
        intent.putExtra("string_resource_id", stringResourceId);
        appContext.startActivity(intent);
    }
}
