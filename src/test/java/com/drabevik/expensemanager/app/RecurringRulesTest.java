/*
 * Checks which saved rules RecurringExpenses.addRecurring applies today. A daily rule always
 * applies, a weekly one only on its weekday, and a monthly one only on its day, where day 31 falls
 * on the last day of a shorter month. A second run on the same day adds nothing. Each rule gets
 * its own row, so two identical rules each add an expense.
 */
package com.drabevik.expensemanager.app;

import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.recurring.data.Recurring;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class RecurringRulesTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    /** Saves the rule and runs it twice: the first run's count of added expenses. */
    private static int runTwice(int type, int option, double amount) {
        // A fresh rule on each call: amount, type and option vary, and the notes stay empty.
        Recurring rule = new Recurring(-1, type, option, amount, 0, "");
        assertTrue(DbManager.instance().getRecurringAdapter().add(rule));
        // Only the first run's count is returned; the second must be 0, or the assert fails with
        // its message.
        int added = RecurringExpenses.instance().addRecurring(rule);
        assertEquals("no second copy the same day", 0, RecurringExpenses.instance().addRecurring(rule));
        return added;
    }

    @Test
    public void eachRuleAddsTodaysExpenseOnlyOnItsDayAndOnce() {
        // Bootstrap fills the tables before any rule runs.
        MainApp.instance().bootstrap();
        Calendar today = Calendar.getInstance();
        int weekday = today.get(Calendar.DAY_OF_WEEK);
        int day = today.get(Calendar.DAY_OF_MONTH);
        int lastDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);

        assertEquals(1, runTwice(Recurring.DAILY, 0, 1));
        assertEquals(1, runTwice(Recurring.DAILY, 0, 1)); // a second rule alike is its own
        assertEquals(1, runTwice(Recurring.WEEKLY, weekday, 2));
        // weekday % 7 + 1 is the next weekday in Calendar's 1..7 range (Saturday 7 gives Sunday
        // 1), so it is never today.
        assertEquals(0, runTwice(Recurring.WEEKLY, weekday % 7 + 1, 3));
        assertEquals(1, runTwice(Recurring.MONTHLY, day, 4));
        // day % lastDay + 1 is tomorrow's day of the month, wrapping at the month's end (30 in a
        // 30-day month gives 1), so it is never today.
        assertEquals(0, runTwice(Recurring.MONTHLY, day % lastDay + 1, 5));
        // Day 31 falls on the month's last day when the month is shorter.
        assertEquals(day == lastDay ? 1 : 0, runTwice(Recurring.MONTHLY, 31, 6));
        // A null rule adds nothing and does not throw.
        assertEquals(0, RecurringExpenses.instance().addRecurring(null));

        List<ExpenseModel> added = VMHelper.getExpenseModels(today.get(Calendar.MONTH), today.get(Calendar.YEAR), true);
        // Four expenses come from the two daily rules, the weekly rule and the monthly rule, plus
        // the day-31 rule on the month's last day.
        assertEquals(day == lastDay ? 5 : 4, added.size());
        ExpenseModel expense = added.get(0);
        assertEquals(day, expense.getDayOfMonth());
        assertEquals(today.get(Calendar.YEAR), expense.getYear());
        assertEquals(today.get(Calendar.WEEK_OF_YEAR), expense.getWeekOfYear());
        assertEquals(VMHelper.getLocaleFormattedDate(day, today.get(Calendar.MONTH), today.get(Calendar.YEAR)), expense.getDate());
        assertTrue(expense.isRecurring());
    }
}
