/*
 * Orders expenses by date or by amount, in either direction, as set by the CompareBy value given
 * to the constructor; sort applies that order to a list in place. Dates are rebuilt from year,
 * month and day into a string, then parsed and compared as Date values.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import com.drabevik.expensemanager.expense.model.ExpenseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExpenseModelComparator implements Comparator<ExpenseModel> {

    public enum CompareBy {
        DateNewest,
        DateOldest,
        AmountLowest,
        AmountHighest
    }

    private CompareBy compareBy = CompareBy.DateNewest;

    public ExpenseModelComparator(CompareBy compBy) {
        this.compareBy = compBy;
    }

    @Override
    public int compare(ExpenseModel e1, ExpenseModel e2) {
        // DateNewest and DateOldest compare by date; any other value compares by amount.
        if (compareBy == CompareBy.DateNewest || compareBy == CompareBy.DateOldest)
            return compareByDate(e1, e2);

        return compareByAmount(e1, e2);
    }

    public void sort(List<ExpenseModel> expenseModels) {
        Collections.sort(expenseModels, this);
    }

    private int compareByDate(ExpenseModel e1, ExpenseModel e2) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1, dt2;
        int comparsion = 0;

        try {
            // Dates are rebuilt from their parts and parsed so they compare as calendar dates.
            // The stored month is 0-based; the pattern expects 1-based.
            dt1 = sdf.parse(String.format("%04d-%2d-%2d", e1.getYear(), e1.getMonth() + 1, e1.getDayOfMonth()));
            dt2 = sdf.parse(String.format("%04d-%2d-%2d", e2.getYear(), e2.getMonth() + 1, e2.getDayOfMonth()));
            comparsion = dt1.compareTo(dt2);
        }
        catch (ParseException e) {
            e.printStackTrace();
            // A parse failure counts as equal, so the method returns 0.
            return result;
        }

        // DateOldest puts the earlier date first. DateNewest flips the sign: when e1 is dated
        // after e2 the comparison is positive, so it returns -1 and e1 sorts first.
        if (compareBy == CompareBy.DateOldest) {
            if (comparsion != 0)
                return comparsion > 0 ? 1 : -1;
        }
        else {
            if (comparsion != 0)
                return comparsion < 0 ? 1 : -1;
        }

        return result;
    }

    private int compareByAmount(ExpenseModel e1, ExpenseModel e2) {
        double expense1 = e1.getFinalAmount();
        double expense2 = e2.getFinalAmount();

        // AmountHighest returns 1 when e1 is smaller, so an expense of 50 sorts after one of 80;
        // every other mode sorts the smallest first.
        if (compareBy == CompareBy.AmountHighest) {
            return expense1 < expense2 ? 1 : expense1 == expense2 ? 0 : -1;
        }
        else {
            return expense1 > expense2 ? 1 : expense1 == expense2 ? 0 : -1;
        }
    }
}
