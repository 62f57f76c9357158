/*
 * Stores one recurring entry: a category, an integer repeat type, an option, an amount, a mode and
 * notes. All of these are fixed at construction, and only the id can change later.
 * getRecurringType converts the integer type into EnumRecurringType by comparing it against the
 * DAILY, WEEKLY and MONTHLY constants.
 */
package com.drabevik.expensemanager.recurring.data;

import com.drabevik.expensemanager.recurring.api.EnumRecurringType;

public class Recurring {

    /**
     * These integer codes are the values stored in mType, and getRecurringType maps each one to
     * the enum value of the same name.
     */
    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    private EnumRecurringType mRecurringType = EnumRecurringType.Daily;
    /**
     * Stays -1 until the longer constructor or setId supplies an id.
     */
    private long mId = -1;
    private long mCategoryId = -1;
    private int mType = DAILY;
    private int mOption = 0;
    private double mAmount = 0.0;
    private int mMode = 0;
    private String mNotes = "";

    public Recurring(long categoryId,
    		int type, int option,
    		double amount, int mode, String notes){
        this.mCategoryId = categoryId;
        this.mType = type;
        this.mOption = option;
        this.mAmount = amount;
        this.mMode = mode;
        this.mNotes = notes;
    }
    
    public Recurring(long recId, long categoryId,
    		int type, int option,
    		double amount, int mode, String notes){

        // Delegates so both constructors set the shared fields identically, then adds the id.
        this(categoryId, type, option, amount, mode, notes);
        this.mId = recId;
    }

    public void setId(long id) {
        this.mId = id;
    }
    
    public long getId(){
    	return this.mId;
    }
    
    public long getCategoryId() {
        return mCategoryId;
    }

    public int getType() {
        return mType;
    }

    public int getOption() {
        return mOption;
    }

    public double getAmount() {
        return mAmount;
    }

    public int getMode() {
        return mMode;
    }

    public String getNotes() {
		return mNotes;
	}
    
    public EnumRecurringType getRecurringType() {
		
	    // Daily is also the fallback, so a type outside 0 to 2, such as 5, yields Daily as well.
	    EnumRecurringType recurringType = EnumRecurringType.Daily;
    	
    	if(mType == DAILY) {
    		recurringType = EnumRecurringType.Daily;
    	}
    	else if(mType == WEEKLY) {
    		recurringType = EnumRecurringType.Weekly;
    	}
    	else if(mType == MONTHLY) {
    		recurringType = EnumRecurringType.Monthly;
    	}
    	
    	return recurringType;
	}
}
