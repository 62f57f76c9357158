/*
 * Orders category totals from largest to smallest and applies that order to a list in place.
 */
package com.drabevik.expensemanager.expense.viewmodel;

import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpenseModelComparatorByAmount implements Comparator<ExpensesByCategoryModel> {
    @Override
    public int compare(ExpensesByCategoryModel e1, ExpensesByCategoryModel e2) {
        double expenses1 = e1.getTotalExpense();
        double expenses2 = e2.getTotalExpense();
        // Returns 1 when e1 is smaller, so a total of 80 sorts after 120; equal totals give 0 and
        // keep their relative order, since Collections.sort is stable.
        return expenses1 < expenses2 ? 1 : expenses1 == expenses2 ? 0 : -1;
    }

    public void sort(List<ExpensesByCategoryModel> expenseModels) {
        Collections.sort(expenseModels, this);
    }
}
