/*
 * Sorts spending against a budget into an EnumExpenseVariation and turns that result into a
 * localized message with the amount formatted for the locale. calculateVariation and
 * getVariationString take the same budget and total, so the message amount matches the case that
 * was chosen. Rounding and small platform checks complete the helpers.
 */
package com.drabevik.expensemanager.util;

import android.content.Context;
import android.os.Build;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.definitions.EnumExpenseVariation;

public class Utils
{
	/**
	 * The checks run in order and the first match wins. Example with maxBounds 10 and budget 1000:
	 * an expense of 950 leaves 50, which is 5% and gives NearingBudget; 1100 overshoots by 10% and
	 * gives BudgetOvershotMedium; 1200 overshoots by 20% and gives BudgetOvershotHigh.
	 */
	public static EnumExpenseVariation calculateVariation(double budgetAmount, double totalExpense, double maxBounds)
	{
		double pendingAmount = budgetAmount - totalExpense;
		double absDiff = Math.abs(pendingAmount);
		double dVariation = 0;

		EnumExpenseVariation variation = EnumExpenseVariation.InControl;

		// A zero budget is checked first, so the divisions by budgetAmount below never divide by
		// zero.
		if (budgetAmount == 0)
		{
			variation = EnumExpenseVariation.NoBudgetSet;
		}
		else if (pendingAmount == budgetAmount || totalExpense == 0)
		{
			variation = EnumExpenseVariation.NoExpenditure;
		}
		else if (pendingAmount > 0)
		{
			dVariation = (absDiff / budgetAmount) * 100;

			if (dVariation <= maxBounds)
			{
				variation = EnumExpenseVariation.NearingBudget;
			}
			else
			{
				variation = EnumExpenseVariation.InControl;
			}
		}
		else if (pendingAmount == 0)
		{
			variation = EnumExpenseVariation.ReachedBudget;
		}
		else
		{
			dVariation = (absDiff / budgetAmount) * 100;

			if (dVariation <= maxBounds)
			{
				variation = EnumExpenseVariation.BudgetOvershotMedium;
			}
			else
			{
				variation = EnumExpenseVariation.BudgetOvershotHigh;
			}
		}

		return variation;
	}

	/**
	 * absDiff is the amount still left or the amount overspent, depending on the case;
	 * ReachedBudget, NoExpenditure and NoBudgetSet show no amount. A value that matches none of
	 * the cases gives an empty string.
	 */
	public static String getVariationString(EnumExpenseVariation expenseVariation, double budget, double totalExpense)
	{
		Context context = MainApp.instance().getApplicationContext();
		String message = "";
		double difference = budget - totalExpense;
		double absDiff = Math.abs(difference);

		switch (expenseVariation)
		{
		case InControl:
			message = String.format("%s %s", context.getString(R.string.budget_in_control), VMHelper.getLocaleFormattedAmount(absDiff));
			break;

		case NearingBudget:
			message = String.format("%s %s", context.getString(R.string.budget_nearing_target), VMHelper.getLocaleFormattedAmount(absDiff));
			break;

		case ReachedBudget:
			message = String.format("%s", context.getString(R.string.budget_target_met));
			break;

		case BudgetOvershotMedium:
			message = String.format("%s %s", context.getString(R.string.budget_overshot_medium), VMHelper.getLocaleFormattedAmount(absDiff));
			break;

		case BudgetOvershotHigh:
			message = String.format("%s %s", context.getString(R.string.budget_overshot_high), VMHelper.getLocaleFormattedAmount(absDiff));
			break;

		case NoExpenditure:
			message = String.format("%s", context.getString(R.string.budget_no_expenditure));
			break;

		case NoBudgetSet:
			message = context.getString(R.string.main_activity_no_budget_set);
			break;
		}

		return message;
	}

	/**
	 * Scales, rounds half up and scales back: 3.14159 with 2 places becomes 314.159, then 314,
	 * then 3.14. Negative places are rejected.
	 */
	public static double round(double value, int places)
	{
		if (places < 0)
		{
			throw new IllegalArgumentException();
		}

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	public static String getString(int resId)
	{
		return MainApp.instance().getString(resId);
	}

	/**
	 * True on API level 23 and above, where permissions are granted at runtime.
	 */
	public static boolean isAndroidMarshmallowOrHigher()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

}
