/*
 * Dashboard tab that hosts the DashboardHeader and forwards budget subscriptions to it. It keeps
 * one subscriber, passes register and unRegister on to the header once the view exists, and gives
 * the stored subscriber to each newly created header. refreshView runs on every onResume and does
 * nothing while the view does not exist.
 */
package com.drabevik.expensemanager.home.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.OneAppFragment;
import com.drabevik.expensemanager.budget.BudgetChangeNotifier;
import com.drabevik.expensemanager.budget.BudgetChangeSubscriber;
import com.drabevik.expensemanager.home.view.custom.DashboardHeader;

/**
 * Dashboard tab: the DashboardHeader panel. A budget subscriber registered before the view
 * exists is kept and handed to the header once it is created.
 */
public class MainDashboardFragment extends OneAppFragment implements BudgetChangeNotifier {

    private DashboardHeader mDashboardHeader;
    /**
     * Only one subscriber is kept, so a second register call replaces the first one here.
     */
    private BudgetChangeSubscriber mSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        mDashboardHeader = (DashboardHeader) view.findViewById(R.id.dashboardHeader);
        // mSubscriber may still be null here if nobody has registered yet. When the view is
        // recreated, the new header gets the same subscriber.
        mDashboardHeader.register(mSubscriber);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void refreshView() {
        // No view yet: onResume refreshes it later.
        if (mDashboardHeader != null)
            mDashboardHeader.refreshView();
    }

    @Override
    public void register(BudgetChangeSubscriber subscriber) {
        mSubscriber = subscriber;
        if (mDashboardHeader != null)
            mDashboardHeader.register(subscriber);
    }

    @Override
    public void unRegister(BudgetChangeSubscriber subscriber) {
        // The stored subscriber is cleared whatever argument is passed.
        mSubscriber = null;
        if (mDashboardHeader != null)
            mDashboardHeader.unRegister(subscriber);
    }
}
