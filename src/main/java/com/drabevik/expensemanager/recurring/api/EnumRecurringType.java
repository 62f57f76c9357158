/*
 * Lists the three repeat intervals a recurring entry can have.
 */
package com.drabevik.expensemanager.recurring.api;

public enum EnumRecurringType {

	Daily,
	Weekly, 
	Monthly
}
