/*
 * Ways spending can compare with a set budget, from no budget to heavily overshot.
 */
package com.drabevik.expensemanager.definitions;

public enum EnumExpenseVariation {
	NoBudgetSet, NoExpenditure, InControl, NearingBudget, ReachedBudget, BudgetOvershotMedium, BudgetOvershotHigh
}
