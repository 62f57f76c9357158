/*
 * Groups the fixed category and action strings for Analytics events into two nested holders. The
 * values are plain text sent inside each hit, not keys into a lookup.
 */
package com.drabevik.expensemanager.analytics;

public class Const
{
	/**
	 * Category strings; the value itself is what reports group by, so changing a value splits that
	 * category into old and new names.
	 */
	public static class AnalyticsCategory
	{
		public static String BACKUP_RESTORE = "BackupRestore";
        public static String CATEGORIES = "Categories";
        public static String CURRENCY = "Currency";
        public static String ABOUTAPP = "AboutApp";
        public static String EXPENSE = "Expense";
        public static String RECURRING_EXPENSE = "RecurringExpense";
        public static String BUDGET = "Budget";
        public static String TERMSCONDITIONS = "TermsAndConditions";
        public static String Credits = "Credits";
		public static String ADMOB = "AdMob";
		public static String EXPORT = "ExportData";
	}
	
	// Action keys 
	public static class AnalyticsAction
	{
        /**
         * Action strings that pair with a category; several of them, such as ADD, EDIT and DELETE,
         * carry meaning only together with the category they are sent with.
         */
        public static String LOCAL_BACKUP = "LocalBackup";
        public static String CLOUD_BACKUP = "CloudBackup";
        public static String LOCAL_RESTORE = "LocalRestore";
        public static String CLOUD_RESTORE = "CloudRestore";
        public static String ADD = "Add";
        public static String EDIT = "Edit";
        public static String DELETE = "Delete";
        public static String VIEW = "View";
		public static String SET = "Set";
		public static String ERROR = "Error";
		public static String SHOWN = "ShownToUser";
		public static String CLICKED = "UserClicked";
		public static String LOCAL_SD = "Local";
		public static String EMAIL = "Email";
    }
}
