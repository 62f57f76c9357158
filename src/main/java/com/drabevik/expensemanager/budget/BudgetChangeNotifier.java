package com.drabevik.expensemanager.budget;

/**
 * Source of budget changes that subscribers register with.
 */
public interface BudgetChangeNotifier {
    void register(BudgetChangeSubscriber subscriber);

    void unRegister(BudgetChangeSubscriber subscriber);
}
