/*
 * Groups the income models of a single month and year and sums their amounts. setIncomeModels
 * copies the given list into a new ArrayList, so later changes to the caller's list do not reach
 * this model. getTotalIncome walks the stored copy.
 */
package com.drabevik.expensemanager.income.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IncomeByMonthModel {

    private int month = 0;
    private int year = 0;
    /**
     * Null until setIncomeModels is called, and getTotalIncome treats that as a total of zero.
     */
    private List<IncomeModel> incomes;

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    public void setIncomeModels(List<IncomeModel> incomeModels) {
        // ArrayList's copy constructor throws NullPointerException when incomeModels is null.
        this.incomes = new ArrayList<IncomeModel> (incomeModels);
    }

    public List<IncomeModel> getIncomeModels() {
        return incomes;
    }

    /**
     * Returns 0 until setIncomeModels is called; otherwise sums every entry, e.g. 10.5 and 4.5
     * give 15.0.
     */
    public double getTotalIncome() {
        if (incomes == null) {

            return 0.00;
        } else {
            double total = 0.0;
            Iterator<IncomeModel> iterator = incomes.iterator();
            while (iterator.hasNext()) {
                IncomeModel incomeModel = iterator.next();
                total += incomeModel.getIncome();
            }
            return total;
        }
    }
}
