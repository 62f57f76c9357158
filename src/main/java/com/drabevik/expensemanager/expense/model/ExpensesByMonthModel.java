/*
 * Groups expense models for one month and year and totals their finalAmount values.
 */
package com.drabevik.expensemanager.expense.model;

import java.util.ArrayList;
import java.util.List;

public class ExpensesByMonthModel {

	private int month = 0;
	private int year = 0;
	private List<ExpenseModel> expenses;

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

	/**
	 * Copies into a new ArrayList, so later changes to the caller's list do not show here. A null
	 * argument throws NullPointerException.
	 */
	public void setExpenseModels(List<ExpenseModel> expenseModels) {
		expenses = new ArrayList<ExpenseModel>(expenseModels);
	}

	public List<ExpenseModel> getExpenseModels() {
		return expenses;
	}

	/**
	 * Returns 0 until setExpenseModels is called, and also for an empty list.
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
