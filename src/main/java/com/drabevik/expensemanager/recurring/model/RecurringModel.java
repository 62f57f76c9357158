/*
 * View-side form of a recurring entry that adds the category's name and color resource id to the
 * stored fields. Every value is set in one constructor and read back through getters.
 * getRecurringType maps the integer type to EnumRecurringType the same way the data class does,
 * using this class's own copies of the 0, 1 and 2 constants.
 */
package com.drabevik.expensemanager.recurring.model;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.recurring.api.EnumRecurringType;

public class RecurringModel {

    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    private EnumRecurringType mRecurringType = EnumRecurringType.Daily;

    private long id = -1;
    private long categoryId = -1;
    private int type = DAILY;
    private int option = 0;
    private double amount = 0.0;
    private int mode = 0;
    /**
     * Defaults to the amber_900 color resource id, which the constructor always replaces with its
     * argument.
     */
    private int categoryColorTag = R.color.amber_900;
    private String notes = "";
    private String categoryName = "";

    public RecurringModel(long recId, long categoryId, String categoryName, int categoryColorTag,
                          int type, int option,
                          double amount, int mode, String notes) {
        // Every field except mRecurringType is assigned here, so the field defaults above are
        // overwritten on construction.
        this.id = recId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryColorTag = categoryColorTag;
        this.type = type;
        this.option = option;
        this.amount = amount;
        this.mode = mode;
        this.notes = notes;
    }

    public long getId() {
        return this.id;
    }
    
    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
   
    public int getCategoryColorTag() {
        return categoryColorTag;
    }

    public int getType() {
        return type;
    }

    public int getOption() {
        return option;
    }

    public double getAmount() {
        return amount;
    }

    public int getMode() {
        return mode;
    }

    public String getNotes() {
		return notes;
	}
    
    public EnumRecurringType getRecurringType() {
		
	    // Starting at Daily means unknown codes, for example -1 or 3, fall back to Daily, while a
	    // type of 2 becomes Monthly.
	    EnumRecurringType recurringType = EnumRecurringType.Daily;
    	
    	if(type == DAILY) {
    		recurringType = EnumRecurringType.Daily;
    	}
    	else if(type == WEEKLY) {
    		recurringType = EnumRecurringType.Weekly;
    	}
    	else if(type == MONTHLY) {
    		recurringType = EnumRecurringType.Monthly;
    	}
    	
    	return recurringType;
	}
}
