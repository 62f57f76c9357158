package com.drabevik.expensemanager.expense.model;

import java.util.List;

/**
 * Expenses of one category in one month. Keeps the caller's list, as ExpensesByCategoryModel does.
 */
public class ExpensesByCategoryByMonthModel extends ExpensesByCategoryModel {

	protected int month = 0;
	protected int year = 0;

	public ExpensesByCategoryByMonthModel(long categoryId, String categoryName, int colorTag,
			int month, int year, List<ExpenseModel> expenses) {
		super(categoryId, categoryName, colorTag, expenses);
		this.month = month;
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
