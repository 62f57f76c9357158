/*
 * Groups the expense models of one category with that category's id, name and color, and sums
 * their amounts.
 */
package com.drabevik.expensemanager.expense.model;

import com.drabevik.expensemanager.R;

import java.util.List;

/**
 * Model to hold all the expenses for particular category.
 */
public class ExpensesByCategoryModel {

	protected long categoryId = -1;
	protected String categoryName = "";
	protected int colorTag = R.color.amber_900;
	/**
	 * Stored as passed to the constructor, not copied, so later changes the caller makes to the
	 * list show here.
	 */
	protected List<ExpenseModel> expenses;

	public ExpensesByCategoryModel(long categoryId, String categoryName, int colorTag,
			List<ExpenseModel> expenses) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.colorTag = colorTag;
		this.expenses = expenses;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getColorTag() {
		return colorTag;
	}

	public List<ExpenseModel> getExpenseModels() {
		return expenses;
	}

	/**
	 * A null list gives null. A position outside the list throws from List.get.
	 */
	public ExpenseModel get(int position) {
		return expenses == null ? null : expenses.get(position);
	}

	public int getCount() {
		return expenses == null ? 0 : expenses.size();
	}

	/**
	 * Adds each model's finalAmount. A null or empty list yields 0, and entries of 10.0 and 2.5
	 * give 12.5.
	 */
	public double getTotalExpense() {
		if (expenses == null)
			return 0;

		double amount = 0;
		for (ExpenseModel expenseModel : expenses) {
			amount += expenseModel.getFinalAmount();
		}
		return amount;
	}
}
