/*
 * Creates today's expense entries from stored recurring rules. A cycle runs either on a new thread
 * or on the caller's thread. It reads every rule from the recurring table and sends each one, by
 * type, to a daily, weekly or monthly handler. The handler decides whether today matches, builds
 * an Expense stamped with today's date and the rule's id, and adds it unless the expense table
 * reports a duplicate recurring entry. The count of added entries drives one notification at the
 * end of the cycle.
 */
package com.drabevik.expensemanager.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.db.RecurringDbAdapter;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.home.view.MainActivity;
import com.drabevik.expensemanager.pushnotifications.helper.NotificationUtils;
import com.drabevik.expensemanager.recurring.api.EnumRecurringType;
import com.drabevik.expensemanager.recurring.data.Recurring;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RecurringExpenses {

    private static final String TAG = "RecurringExpenses";
    /**
     * Created lazily by the synchronized instance(), so all callers share one object; it holds no
     * other state.
     */
    private static RecurringExpenses _singleton;

    public static synchronized RecurringExpenses instance() {
        if (_singleton == null) {
            _singleton = new RecurringExpenses();
        }
        return _singleton;
    }

    private RecurringExpenses() {

    }

    /**
     * Returns early when there is no adapter, the table is empty or the list is null. Those
     * returns still pass through finally, where a total of 0 sends no notification.
     */
    private void addRecurringExpenses() {
        int totalAdded = 0;

        try {
            Log.i(TAG, "starting - recurring expense check cycle");
            RecurringDbAdapter recurringDb = DbManager.instance().getRecurringAdapter();

            if (recurringDb == null ||
                    recurringDb.isTableEmpty())
                return;

            List<Recurring> recurringList = recurringDb.getRecurringExpenses();
            if (recurringList == null)
                return;

            for (Recurring recurring : recurringList) {
                // Each addRecurring call contributes 0 or 1, so the total equals the number of
                // expenses inserted in this cycle.
                totalAdded += addRecurring(recurring);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception adding recurring expenses");
            Log.e(TAG, String.valueOf(ex.getMessage()));
        } finally {
            Log.i(TAG, "finished - recurring expense check cycle");
            if (totalAdded > 0) {
                notifyExpensesAdded(totalAdded);
            }
        }
    }

    /**
     * Every date field comes from the current time in the default time zone and locale. MONTH is
     * zero-based (January is 0). WEEK_OF_MONTH and WEEK_OF_YEAR depend on the locale's first day
     * of the week.
     */
    private Expense createExpense(Recurring recurring) {
        int day = 0;
        int month = 0;
        int year = 0;
        int week = 0;
        int weekOfYear = 0;

        Calendar calendar = Calendar.getInstance(Locale.getDefault()); // gets a calendar using the default time zone and locale.
        calendar.setTimeInMillis(System.currentTimeMillis());
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        week = calendar.get(Calendar.WEEK_OF_MONTH);
        String date = VMHelper.getLocaleFormattedDate(day, month, year);
        Expense expense = new Expense(recurring.getCategoryId(),
                recurring.getAmount(),
                recurring.getMode(),
                date,
                day, month, year, week, weekOfYear, recurring.getNotes(), true, recurring.getId());
        return expense;
    }

    /**
     * A daily rule is due on every run. Whether a second run on the same day adds again depends
     * only on isDuplicateRecurring.
     */
    private int addRecurringDaily(Recurring recurring) {
        int added = 0;

        Expense expense = createExpense(recurring);
        ExpenseDbAdapter expensesDb = DbManager.instance().getExpensesAdapter();

        if (!expensesDb.isDuplicateRecurring(expense)) {
            if (!expensesDb.add(expense)) {
                Log.e(TAG, "error adding weekly recurring expenses");
            } else {
                added = 1;
            }
        }
        return added;
    }

    private int addWeeklyRecurring(Recurring recurring) {
        int added = 0;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // The option is compared with Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7
        // (Saturday), so weekly rules must store their day in that numbering.
        if (currentDayOfWeek == recurring.getOption()) {
            Expense expense = createExpense(recurring);
            ExpenseDbAdapter expensesDb = DbManager.instance().getExpensesAdapter();

            if (!expensesDb.isDuplicateRecurring(expense)) {
                if (!expensesDb.add(expense)) {
                    Log.e(TAG, "error adding weekly recurring expenses");
                } else {
                    added = 1;
                }
            }
        }
        return added;
    }

    private int addMonthlyRecurring(Recurring recurring) {
        int added = 0;
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentDayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int configuredDayOfTheMonth = recurring.getOption();
        int totalDaysInTheMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean add = false;

        // A configured day beyond the month's length falls back to the month's last day. Example:
        // day 31 in a 30-day month fires on the 30th; day 30 in a 28-day February fires on the
        // 28th.
        if (currentDayOfTheMonth == configuredDayOfTheMonth) {
            add = true;
        } else if ((configuredDayOfTheMonth > totalDaysInTheMonth) &&
                (currentDayOfTheMonth == totalDaysInTheMonth)) {
            add = true;
        }
        if (add) {
            Expense expense = createExpense(recurring);
            ExpenseDbAdapter expensesDb = DbManager.instance().getExpensesAdapter();

            if (!expensesDb.isDuplicateRecurring(expense)) {
                if (!expensesDb.add(expense)) {
                    Log.e(TAG, "error adding monthly recurring expenses");
                } else {
                    added = 1;
                }
            }
        }
        return added;
    }

    /**
     * Returns at once. A fresh thread is started on every call, and the whole cycle, including the
     * notification, runs on it.
     */
    public void asyncRunRecurring() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                addRecurringExpenses();
            }
        });
        th.start();
    }

    /**
     * Runs the cycle on the caller's thread and blocks until the database work and the
     * notification are done.
     */
    public void syncRunRecurring() {
        addRecurringExpenses();
    }

    /**
     * Returns 0 for null, for a type outside the three handled ones, and when a handler throws.
     * Catching here means one bad rule does not end the loop in addRecurringExpenses.
     */
    public int addRecurring(Recurring recurring) {
        int added = 0;

        if (recurring == null)
            return added;

        try {
            EnumRecurringType type = recurring.getRecurringType();

            if (type == EnumRecurringType.Daily) {
                added = addRecurringDaily(recurring);
            } else if (type == EnumRecurringType.Weekly) {
                added = addWeeklyRecurring(recurring);
            } else if (type == EnumRecurringType.Monthly) {
                added = addMonthlyRecurring(recurring);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception adding recurring expense entity");
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        return added;
    }

    /**
     * The message is the count followed by a localized string (for example "3 " plus that text),
     * with the app name as title. Tapping the notification opens MainActivity. Any failure is
     * printed and dropped.
     */
    private void notifyExpensesAdded(int added) {
        try {
            String message = String.format("%d %s", added, MainApp.instance().getString(R.string.recurring_expenses_added_notification));
            String title = MainApp.instance().getString(R.string.app_name);
            Context context = MainApp.instance().getApplicationContext();

            Intent resultIntent = new Intent(context, MainActivity.class);

            NotificationUtils _notificationUtils = new NotificationUtils(context);
            _notificationUtils.showNotificationMessage(title, message, resultIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
