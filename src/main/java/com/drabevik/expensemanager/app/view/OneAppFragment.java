package com.drabevik.expensemanager.app.view;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments.
 */
public abstract class OneAppFragment extends Fragment {

    /**
     * Reloads the fragment's data.
     */
    public abstract void refreshView();
}
