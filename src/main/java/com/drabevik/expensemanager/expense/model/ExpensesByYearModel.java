/*
 * Groups month models under one year. Its total sums each month's total, so months totalling 10.0
 * and 5.5 give 15.5.
 */
package com.drabevik.expensemanager.expense.model;

import java.util.ArrayList;
import java.util.List;

public class ExpensesByYearModel {

	private int year = 0;
	private List<ExpensesByMonthModel> expenses;

	public void setYear(int year) {
		this.year = year;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Copies the given list into a new ArrayList. A null argument throws NullPointerException.
	 */
	public void setExpenseModels(List<ExpensesByMonthModel> expenseModels) {
		expenses = new ArrayList<ExpensesByMonthModel>(expenseModels);
	}

	public List<ExpensesByMonthModel> getExpenseModels() {
		return expenses;
	}

	public int getCount() {
		return expenses == null ? 0 : expenses.size();
	}

	/**
	 * Returns null before any list is set. An out-of-range location throws from List.get.
	 */
	public ExpensesByMonthModel get(int location) {
		return expenses == null ? null : expenses.get(location);
	}

	public double getTotalExpense() {
		if (expenses == null)
			return 0;

		double amount = 0;
		for (ExpensesByMonthModel monthModel : expenses) {
			amount += monthModel.getTotalExpense();
		}
		return amount;
	}

}
