/*
 * Checks that ExpenseDbAdapter stores, changes and removes expenses, and that the VMHelper loaders
 * and the adapter's totals read them back correctly. setUp bootstraps the app, takes the adapter
 * from DbManager and picks the first two entries of VMHelper.getCategoryList(), so bootstrap must
 * leave at least two categories. The add helper asserts that each insert succeeds and returns the
 * Expense, whose id the tests then use to update or delete it. The last test swaps the default
 * locale around its update calls and restores it in a finally block.
 */
package com.drabevik.expensemanager.db;

import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.recurring.data.Recurring;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ExpenseDataTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    private ExpenseDbAdapter expenses;
    private Category food;
    private Category travel;

    @Before
    public void setUp() {
        MainApp.instance().bootstrap();
        expenses = DbManager.instance().getExpensesAdapter();
        List<Category> categories = VMHelper.getCategoryList();
        food = categories.get(0);
        travel = categories.get(1);
    }

    /** An expense on the given day of March 2024 (month 2): weeks as the app stores them. */
    private Expense add(Category category, double amount, int day, int weekOfYear) {
        // The display string uses month 3 while the month field is 2, matching Calendar's
        // zero-based months; the remaining literal 1 is passed unchanged in every expense here.
        Expense expense = new Expense(category.getId(), amount, Expense.MODE_DEBIT, "3/" + day + "/24",
                day, 2, 2024, 1, weekOfYear, "note " + amount, false);
        assertTrue(expenses.add(expense));
        return expense;
    }

    @Test
    public void addedUpdatedAndDeletedExpenseComesBackThroughTheLoaders() {
        Expense lunch = add(food, 12.5, 4, 10);

        // Only one expense is stored, so loading March 2024 must yield exactly that row, joined
        // with its category's name and colour.
        List<ExpenseModel> models = VMHelper.getExpenseModels(2, 2024, true);
        assertEquals(1, models.size());
        ExpenseModel model = models.get(0);
        assertEquals(lunch.getId(), model.getExpenseId());
        assertEquals(food.getName(), model.getCategoryName());
        assertEquals(food.getColorTag(), model.getColorTag());
        assertEquals(12.5, model.getFinalAmount(), 0.001);
        assertEquals("note 12.5", model.getNotes());

        // This constructor takes the existing id first, so updateExpense rewrites that row instead
        // of adding one; the category, amount, mode and notes all change.
        Expense changed = new Expense(lunch.getId(), travel.getId(), 20, Expense.MODE_CREDIT, "3/4/24",
                4, 2, 2024, 1, 10, "taxi", false, -1);
        assertTrue(expenses.updateExpense(changed));
        // After the update the model must carry the travel category's name and colour, because the
        // category id changed.
        model = VMHelper.getExpenseModels(2, 2024, true).get(0);
        assertEquals(travel.getName(), model.getCategoryName());
        assertEquals(travel.getColorTag(), model.getColorTag());
        assertEquals(20, model.getFinalAmount(), 0.001);
        assertEquals("taxi", model.getNotes());

        assertTrue(expenses.delete(lunch.getId()));
        // Once the row is deleted, loading March 2024 returns an empty list rather than failing.
        assertTrue(VMHelper.getExpenseModels(2, 2024, true).isEmpty());
    }

    @Test
    public void dashboardTotalsAddUp() {
        add(food, 10, 4, 10);
        add(travel, 5, 4, 10);
        add(food, 7, 6, 10);
        add(food, 30, 20, 12);
        // The two January rows are outside March and outside week 10, so they only feed the year
        // and lifetime totals; their inserts are not asserted.
        expenses.add(new Expense(food.getId(), 100, Expense.MODE_DEBIT, "1/2/24", 2, 0, 2024, 1, 1, "", false));
        expenses.add(new Expense(food.getId(), 1000, Expense.MODE_DEBIT, "1/2/23", 2, 0, 2023, 1, 1, "", false));

        // Worked totals: 4 March is 10 + 5 = 15; week 10 is 10 + 5 + 7 = 22, since day 20 is week
        // 12; March is 52; the largest single March expense is 30 and the smallest is 5; 2024 is
        // 52 + 100 = 152; all rows are 152 + 1000 = 1152.
        assertEquals(15, expenses.getExpenseForDate(4, 2, 2024), 0.001);
        assertEquals(22, expenses.getExpenseForWeekOfYear(10, 2024), 0.001);
        assertEquals(52, expenses.getExpenseForMonth(2, 2024), 0.001);
        assertEquals(30, expenses.getMaxExpenseForMonth(2, 2024), 0.001);
        assertEquals(5, expenses.getMinExpenseForMonth(2, 2024), 0.001);
        assertEquals(152, expenses.getExpenseForYear(2024), 0.001);
        assertEquals(1152, expenses.getExpensesForLifetime(), 0.001);
        // April (month 3) holds no expenses, so its total is 0 rather than an error.
        assertEquals(0, expenses.getExpenseForMonth(3, 2024), 0.001);
    }

    @Test
    public void expensesAndRulesAreUpdatedAlsoWhereTheLocaleWritesOtherDigits() {
        Expense lunch = add(food, 12.5, 4, 10);
        Recurring rule = new Recurring(food.getId(), Recurring.DAILY, 0, 9, 0, "rule");
        RecurringDbAdapter rules = DbManager.instance().getRecurringAdapter();
        assertTrue(rules.add(rule));
        Locale locale = Locale.getDefault();
        // The Arabic locale can format numbers with non-ASCII digits, so both updates must still
        // match and rewrite their rows under it.
        Locale.setDefault(new Locale("ar"));
        try {
            assertTrue(expenses.updateExpense(new Expense(lunch.getId(), travel.getId(), 20, Expense.MODE_DEBIT, "3/4/24",
                    4, 2, 2024, 1, 10, "taxi", false, -1)));
            assertTrue(rules.updateRecurring(new Recurring(rule.getId(), food.getId(), Recurring.DAILY, 0, 11, 0, "rule")));
        } finally {
            // Restoring the locale in finally keeps a failing assertion from leaking Arabic
            // formatting into later tests.
            Locale.setDefault(locale);
        }
        // 20 can only come from the changed row, since it is the only March expense, which proves
        // the update matched its id.
        assertEquals(20, expenses.getExpenseForMonth(2, 2024), 0.001);
        assertEquals(11, rules.getById(rule.getId()).getAmount(), 0.001);
    }
}
