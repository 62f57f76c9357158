/*
 * Spinner adapter over the list from VMHelper.getCategoryList. The closed view and every drop-down
 * row both pass through bindCategory, which sets the name as text and the category colour as text
 * colour. The caller sets the current id and then asks determineCurrentSelection which position to
 * select.
 */
package com.drabevik.expensemanager.category.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;

/**
 * Spinner adapter of all categories, each name shown in its colour.
 */
public class CategorySpinnerVM extends ArrayAdapter<Category> {

    /**
     * The default of -1 matches no stored id, so selection falls back to position 0.
     */
    private long mCurrentCategoryId = -1;

    public CategorySpinnerVM(Context context) {
        super(context, android.R.layout.simple_spinner_item, VMHelper.getCategoryList());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setCurrentCategoryId(long categoryId) {
        mCurrentCategoryId = categoryId;
    }

    /**
     * Position of the current category; 0 (the first) when it is not in the list, e.g. -1 for a
     * new expense.
     */
    public int determineCurrentSelection() {
        // A linear scan where the first match wins. An empty list also returns 0.
        for (int position = 0; position < getCount(); position++) {
            if (getItem(position).getId() == mCurrentCategoryId)
                return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding is done here because ArrayAdapter would otherwise show toString(), which
        // Category does not override.
        return bindCategory(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindCategory(position, super.getDropDownView(position, convertView, parent));
    }

    private View bindCategory(int position, View view) {
        Category category = getItem(position);
        // The cast holds because the simple_spinner item layouts are a single TextView.
        TextView textView = (TextView) view;
        textView.setText(category.getName());
        textView.setTextColor(category.getColorTag());
        return view;
    }
}
