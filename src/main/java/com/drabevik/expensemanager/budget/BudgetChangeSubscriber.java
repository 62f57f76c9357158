package com.drabevik.expensemanager.budget;

/**
 * Told when the monthly budget changes.
 */
public interface BudgetChangeSubscriber {
    void onBudgetChanged(double previousAmount, double currentAmount);
}
