/*
 * Checks that the Current month tab groups this month's expenses by category, from the largest
 * total down, with each group's share of the budget, its total and its colour. It stores five
 * expenses dated today, one of them without a category, plus one dated last month. It then opens
 * the tab and compares every group row with the expected table.
 */
package com.drabevik.expensemanager.home.view;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class CurrentMonthFragmentTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    @Test
    public void currentMonthGroupsByCategoryLargestFirstWithTheirShareOfTheBudget() {
        MainApp.instance().bootstrap();
        List<Category> categories = VMHelper.getCategoryList();
        Calendar today = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        // Setting the first day before going back one month keeps lastMonth inside the previous
        // month.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        Device.expense(categories.get(2), 5, today, "stamps", false);
        Device.expense(categories.get(1), 150, today, "books", false);
        Device.expense(categories.get(0), 1500, today, "rent", false);
        Device.expense(categories.get(0), 500, today, "power", false);
        // An expense with a null category is expected to form its own group, shown as
        // Undetermined.
        Device.expense(null, 40, today, "from a rule without a category", false);
        Device.expense(categories.get(1), 70, lastMonth, "last month", false);

        MainActivity main = Device.start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.settle();

        LinearLayout groups = (LinearLayout) main.findViewById(R.id.parentLayout);
        // Groups are ordered by total: 1500 + 500 = 2000, 150, 40, 5; last month's 70 is left out,
        // otherwise the second group would show 220. The shares imply a budget of 1000: 150 is
        // 15%, 40 is 4%, 5 is 0.5% and shows as ~1%, and 2000 goes over it.
        String[][] expected = {
                {categories.get(0).getName(), "(more than 100% of budget)", "$2,000.00"},
                {categories.get(1).getName(), "(15% of budget)", "$150.00"},
                {"Undetermined", "(4% of budget)", "$40.00"},
                {categories.get(2).getName(), "(~1% of budget)", "$5.00"}};
        assertEquals(expected.length, groups.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View group = groups.getChildAt(i);
            assertEquals(expected[i][0], text(group, R.id.tvPeriod));
            assertEquals(expected[i][1], text(group, R.id.tvBudgetUsage));
            assertEquals(expected[i][2], text(group, R.id.tvTotalExpenditure));
        }
        // The largest group lists its two expenses, rent and power, as rows of its own
        // childLayout.
        assertEquals(2, ((LinearLayout) groups.getChildAt(0).findViewById(R.id.childLayout)).getChildCount());
        // A category group's title is drawn in that category's colour tag.
        assertEquals(categories.get(1).getColorTag(), ((TextView) groups.getChildAt(1).findViewById(R.id.tvPeriod)).getCurrentTextColor());
        // an expense without a category is shown in grey
        assertEquals(0xFF9E9E9E, ((TextView) groups.getChildAt(2).findViewById(R.id.tvPeriod)).getCurrentTextColor());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
