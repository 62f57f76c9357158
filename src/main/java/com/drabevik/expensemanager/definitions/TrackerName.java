package com.drabevik.expensemanager.definitions;

/**
 * Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerName {
	/**
	 * Declaration order fixes ordinal(); adding new constants at the end keeps existing ordinals.
	 */
	APP_TRACKER, // Tracker used only in this app.
	GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
					// roll-up tracking.
	ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
						// company.
}
