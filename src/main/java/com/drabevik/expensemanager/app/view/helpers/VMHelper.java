/*
 * Static helpers that turn stored expenses, categories and recurring entries into view models, and
 * format amounts and dates for display. Each query method gets adapters from DbManager.instance(),
 * walks the returned Cursor, and resolves each expense's category by id. When no category is
 * found, it falls back to the name "undetermined" and the grey_1000b colour. The grouping methods
 * key a HashMap by month/year text, year or category name, but return a list kept in order of
 * first appearance, with the map used only for lookup. Range methods build on the single-month
 * queries, and every date helper uses Calendar with the default locale.
 */
package com.drabevik.expensemanager.app.view.helpers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.AppPreferences;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.category.model.CategoryModel;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;
import com.drabevik.expensemanager.db.CategoriesDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.db.ExpenseDbAdapter;
import com.drabevik.expensemanager.db.RecurringDbAdapter;
import com.drabevik.expensemanager.expense.data.Expense;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryByMonthModel;
import com.drabevik.expensemanager.expense.model.ExpensesByCategoryModel;
import com.drabevik.expensemanager.expense.model.ExpensesByMonthModel;
import com.drabevik.expensemanager.expense.model.ExpensesByYearModel;
import com.drabevik.expensemanager.expense.viewmodel.ExpenseModelComparator;
import com.drabevik.expensemanager.income.data.Income;
import com.drabevik.expensemanager.income.model.IncomeModel;
import com.drabevik.expensemanager.recurring.data.Recurring;
import com.drabevik.expensemanager.recurring.model.RecurringModel;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.drabevik.expensemanager.util.Utils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VMHelper {

	/**
	 * Log tag shared by every catch block, which logs and then returns whatever was built before
	 * the failure instead of rethrowing.
	 */
	private final static String TAG = "VMHelper";

	/**
	 * Each category row becomes a CategoryModel carrying id, name, description and colour tag. The
	 * row at the cursor's starting position is read before the first moveToNext, so the loop takes
	 * whatever row fetchAll leaves current.
	 */
	public static List<CategoryModel> getCategoryModels() {

		List<CategoryModel> list = new ArrayList<>();

		try {
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = categoriesDb.fetchAll();
			if (cursor != null) {
				// The do-while reads the current row first and advances afterwards, so the
				// cursor's starting position supplies the first category.
				do {
					Category category = categoriesDb.getCategory(cursor);
					if (category != null) {
						CategoryModel model = new CategoryModel();
						model.setId(category.getId());
						model.setCategoryName(category.getName());
						model.setDescription(category.getDescription());
						model.setColor(category.getColorTag());
						list.add(model);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create CategoryModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Groups expenses into one ExpensesByMonthModel per month/year. A year of -1 selects every
	 * expense; any other value filters by that year. Unlike the other grouping methods, a null
	 * cursor makes this return null rather than an empty list. An exception returns the list as
	 * filled so far, or null if it was never created.
	 */
	public static List<ExpensesByMonthModel> getExpensesByMonth(int year) {

		List<ExpensesByMonthModel> list = null;

		try {
			HashMap<String, ExpensesByMonthModel> mMap = new HashMap<>();

			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor;
			// The value -1 is the sentinel getExpensesByYear passes to fetch across all years.
			if (year == -1)
				cursor = expenseDbAdapter.fetchAll();
			else cursor = expenseDbAdapter.fetchAll(year, false);
			if (cursor == null) {
				Log.i(TAG, "expenseDb cursor null!!! failed to create MonthlyExpenseVM list");
				return null;
			}

			list = new ArrayList<>();
			do {
				Expense expense = expenseDbAdapter.getExpense(cursor);
				if (expense != null) {
					long categoryId = expense.getCategoryId();
					Category category = categoriesDb.getById(categoryId);
					// Fallback used when getById finds no category for the stored id; the colour
					// falls back to the grey resource below.
					String categoryName = "undetermined";
					int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
					if (category != null) {
						colorTag = category.getColorTag();
						categoryName = category.getName();
					}
					ExpenseModel expenseModel = getExpenseModel(categoryId, categoryName, colorTag, expense);

					// The key is the display text from getMonthYearString, so expenses share a
					// group exactly when their month and year match under the current default
					// locale.
					String key = getMonthYearString(expenseModel.getMonth(), expenseModel.getYear());
					if (mMap.containsKey(key)) {
						ExpensesByMonthModel meModel = mMap.get(key);
						List<ExpenseModel> tempList = meModel.getExpenseModels();
						tempList.add(expenseModel);
					} else {
						List<ExpenseModel> tempList = new ArrayList<>();
						tempList.add(expenseModel);
						ExpensesByMonthModel meModel = new ExpensesByMonthModel();
						meModel.setYear(expenseModel.getYear());
						meModel.setMonth(expenseModel.getMonth());
						meModel.setExpenseModels(tempList);
						mMap.put(key, meModel);

						// Each group is appended only on first sight, so the list order follows
						// the order in which months first appear in the cursor.
						list.add(meModel);
					}
				}
			} while (cursor.moveToNext());
			cursor.close();

		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpensesByMonthModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Regroups the all-years month groups from getExpensesByMonth(-1) by year, preserving
	 * first-seen order. Returns null when that call yields null or no groups, or when an exception
	 * strikes before the result list exists.
	 */
	public static List<ExpensesByYearModel> getExpensesByYear() {

		List<ExpensesByYearModel> expensesByYearModels = null;

		try {
			List<ExpensesByMonthModel> expensesByMonthModels = VMHelper.getExpensesByMonth(-1);
			if (expensesByMonthModels != null && expensesByMonthModels.size() != 0) {
				expensesByYearModels = new ArrayList<>();
				HashMap<Integer, ExpensesByYearModel> map = new HashMap<>();
				for (ExpensesByMonthModel monthModel : expensesByMonthModels) {
					// The map is keyed by the boxed year, so every month group with the same year
					// lands in the same ExpensesByYearModel.
					if (map.containsKey(monthModel.getYear())) {
						ExpensesByYearModel yearModel = map.get(monthModel.getYear());
						yearModel.getExpenseModels().add(monthModel);
					} else {
						List<ExpensesByMonthModel> tempList = new ArrayList<>();
						tempList.add(monthModel);
						ExpensesByYearModel yearModel = new ExpensesByYearModel();
						yearModel.setYear(monthModel.getYear());
						yearModel.setExpenseModels(tempList);
						expensesByYearModels.add(yearModel);
						map.put(monthModel.getYear(), yearModel);
					}
				}
			} else {
				Log.i(TAG, "expensesByMonthModels is empty, failed to create ExpensesByYearModel list");
				expensesByYearModels = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpensesByYearModel list");
			Log.e(TAG, e.getMessage());
		}
		return expensesByYearModels;
	}

	/**
	 * Same month/year grouping as the single-argument overload, but for the given month and year
	 * with the requested sort direction. A null cursor here only logs and leaves the list empty.
	 */
	public static List<ExpensesByMonthModel> getExpensesByMonth(int month, int year, boolean ascending) {

		List<ExpensesByMonthModel> list = new ArrayList<>();

		try {
			HashMap<String, ExpensesByMonthModel> mMap = new HashMap<>();

			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll(month, year, ascending);
			if (cursor == null) {
				Log.i(TAG, "expenseDb cursor null!!! failed to create MonthlyExpenseVM list");
			} else {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							colorTag = category.getColorTag();
							categoryName = category.getName();
						}
						ExpenseModel expenseModel = getExpenseModel(categoryId, categoryName, colorTag, expense);

						String key = getMonthYearString(expenseModel.getMonth(), expenseModel.getYear());
						if (mMap.containsKey(key)) {
							ExpensesByMonthModel meModel = mMap.get(key);
							List<ExpenseModel> tempList = meModel.getExpenseModels();
							tempList.add(expenseModel);
						} else {
							List<ExpenseModel> tempList = new ArrayList<>();
							tempList.add(expenseModel);
							ExpensesByMonthModel meModel = new ExpensesByMonthModel();
							meModel.setYear(expenseModel.getYear());
							meModel.setMonth(expenseModel.getMonth());
							meModel.setExpenseModels(tempList);
							mMap.put(key, meModel);

							list.add(meModel);
						}
					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "failed to create MonthlyExpenseVM list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Builds month groups for one category. Rows whose category id differs from categoryId are
	 * skipped inside the loop, after the cursor has already been fetched for the whole month.
	 */
	public static List<ExpensesByCategoryByMonthModel> getExpensesByCategory(long categoryId, int month, int year, boolean ascending) {

		List<ExpensesByCategoryByMonthModel> list = new ArrayList<>();

		try {
			HashMap<String, ExpensesByCategoryByMonthModel> mMap = new HashMap<>();

			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll(month, year, ascending);
			if (cursor == null) {
				Log.i(TAG, "expenseDb cursor null!!! failed to create MonthlyExpenseVM list");
			} else {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					// The category filter is applied in code. Only rows matching the requested id
					// reach the model building below, so the lookup by categoryId always targets
					// that one category.
					if (expense != null && categoryId == expense.getCategoryId()) {
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							colorTag = category.getColorTag();
							categoryName = category.getName();
						}
						ExpenseModel expenseModel = getExpenseModel(categoryId, categoryName, colorTag, expense);

						String key = getMonthYearString(expenseModel.getMonth(), expenseModel.getYear());
						if (mMap.containsKey(key)) {
							ExpensesByCategoryByMonthModel ceModel = mMap.get(key);
							List<ExpenseModel> tempList = ceModel.getExpenseModels();
							tempList.add(expenseModel);
						} else {
							List<ExpenseModel> tempList = new ArrayList<>();
							tempList.add(expenseModel);
							// The group takes the month and year passed in, not the values read
							// from the expense, although the key above is built from the expense's
							// own month and year.
							ExpensesByCategoryByMonthModel ceModel = new ExpensesByCategoryByMonthModel(categoryId, categoryName, colorTag, month, year, tempList);
							mMap.put(key, ceModel);

							list.add(ceModel);
						}
					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "failed to create MonthlyExpenseVM list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Groups every stored expense by category. The map is keyed by category name, so two
	 * categories with the same name merge into one group. All expenses with a missing category
	 * also merge under "undetermined", which keeps the id of the first such expense.
	 */
	public static List<ExpensesByCategoryModel> getExpensesByCategory() {

		List<ExpensesByCategoryModel> list = new ArrayList<>();

		try {
			HashMap<String, ExpensesByCategoryModel> mMap = new HashMap<>();

			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll();
			if (cursor == null) {
				Log.i(TAG, "expenseDb cursor null!!! failed to create MonthlyExpenseVM list");
			} else {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							colorTag = category.getColorTag();
							categoryName = category.getName();
						}
						ExpenseModel expenseModel = getExpenseModel(categoryId, categoryName, colorTag, expense);

						// The name, not the id, decides membership. The group's id and colour come
						// from whichever expense created it.
						if (mMap.containsKey(categoryName)) {
							ExpensesByCategoryModel ebcModel = mMap.get(categoryName);
							ebcModel.getExpenseModels().add(expenseModel);
						} else {
							List<ExpenseModel> tempList = new ArrayList<>();
							tempList.add(expenseModel);
							ExpensesByCategoryModel ebcModel = new ExpensesByCategoryModel(categoryId, categoryName, colorTag, tempList);
							mMap.put(categoryName, ebcModel);

							list.add(ebcModel);
						}

					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "failed to create MonthlyExpenseVM list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Same name-keyed category grouping, limited to one month and year, newest first by passing
	 * false. Its fallback name comes from the str_undetermined resource, so it follows the app's
	 * translation, unlike the literal used elsewhere.
	 */
	public static List<ExpensesByCategoryModel> getExpensesByCategory(int month, int year) {

		List<ExpensesByCategoryModel> list = new ArrayList<>();

		try {
			HashMap<String, ExpensesByCategoryModel> mMap = new HashMap<>();

			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll(month, year, false);
			if (cursor == null) {
				Log.i(TAG, "expenseDb cursor null!!! failed to create ExpensesByCategoryModel list");
			} else {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = Utils.getString(R.string.str_undetermined);
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							colorTag = category.getColorTag();
							categoryName = category.getName();
						}
						ExpenseModel expenseModel = getExpenseModel(categoryId, categoryName, colorTag, expense);

						if (mMap.containsKey(categoryName)) {
							ExpensesByCategoryModel ebcModel = mMap.get(categoryName);
							ebcModel.getExpenseModels().add(expenseModel);
						} else {
							List<ExpenseModel> tempList = new ArrayList<>();
							tempList.add(expenseModel);
							ExpensesByCategoryModel ebcModel = new ExpensesByCategoryModel(categoryId, categoryName, colorTag, tempList);
							mMap.put(categoryName, ebcModel);

							list.add(ebcModel);
						}

					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "failed to create MonthlyExpenseVM list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Month indexes are Calendar's zero-based values. In an English default locale, month 2 gives
	 * "March", and the result puts the year first, as in "<year> March".
	 */
	@SuppressWarnings("all")
	public static String getMonthYearString(int month, int year) {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		// Pinning the day to 1 keeps the resolved date inside the requested month. Left at today's
		// day, for example 31, a 30-day month would resolve into the following month, and the
		// wrong name would be returned.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);

		String monthStr = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

		return String.format("%d %s", year, monthStr);

	}

	/**
	 * Reads the current month and year from a fresh Calendar and orders them month first, as in
	 * "March <year>", the reverse of getMonthYearString.
	 */
	public static String getCurrentMonthYearString() {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.set(Calendar.DAY_OF_MONTH, 1);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		String monthStr = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

		return String.format("%s %d", monthStr, year);
	}

	/**
	 * Short-name variant with a hyphen. In an English locale, month 2 gives "<year>-Mar".
	 */
	@SuppressWarnings("all")
	public static String getMonthYearStringEx(int month, int year) {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);

		String monthStr = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

		return String.format("%d-%s", year, monthStr);

	}

	/**
	 * Only the month is set, so the year stays at the current one. With shortName true, month 2
	 * gives "Mar" in English, otherwise "March".
	 */
	public static String getMonthString(int month, boolean shortName) {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);

		String monthStr = c.getDisplayName(Calendar.MONTH, !shortName ? Calendar.LONG : Calendar.SHORT, Locale.getDefault());

		return String.format("%s", monthStr);

	}

	/**
	 * Flat list of ExpenseModels for one month and year, in the order the adapter returns for
	 * sortAscending. Used by the range and current-month helpers.
	 */
	public static List<ExpenseModel> getExpenseModels(int month, int year, boolean sortAscending) {

		List<ExpenseModel> list = new ArrayList<>();

		try {
			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll(month, year, sortAscending);
			if (cursor != null) {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							categoryName = category.getName();
							colorTag = category.getColorTag();
						}
						ExpenseModel model = getExpenseModel(categoryId, categoryName, colorTag, expense);
						list.add(model);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpenseModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Flat list for a day window inside one month. categoryIds is the comma-separated id text
	 * built by the export overload and is passed straight to the adapter.
	 */
	public static List<ExpenseModel> getExpenseModels(String categoryIds, int fromDay, int toDay, int month, int year) {

		List<ExpenseModel> list = new ArrayList<>();

		try {
			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll(categoryIds, fromDay, toDay, month, year);
			if (cursor != null) {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							categoryName = category.getName();
							colorTag = category.getColorTag();
						}
						ExpenseModel model = getExpenseModel(categoryId, categoryName, colorTag, expense);
						list.add(model);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpenseModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Expense models for an export request. A null request yields an empty list. The selected
	 * categories become comma-separated id text, for example ids 3, 7 and 9 give "3,7,9". The
	 * dated range query then fills the list, which is sorted by the chosen option.
	 */
	public static List<ExpenseModel> getExpenseModels(ExportDataModel exportDataModel) {

		List<ExpenseModel> list = new ArrayList<>();

		if (exportDataModel == null) return list;

		try {
			List<CategoryModel> categoryModels = exportDataModel.getExportableCategories();
			StringBuilder sbCategoryIds = new StringBuilder();
			for (CategoryModel curr : categoryModels) {
				// A comma goes before every id except the first, so the text never starts or ends
				// with a separator.
				if (!sbCategoryIds.toString().isEmpty()) sbCategoryIds.append(",");
				sbCategoryIds.append(curr.getId());
			}

			OneAppDate startDate = exportDataModel.getStartDate();
			OneAppDate endDate = exportDataModel.getEndDate();

			list.addAll(VMHelper.getExpenseModelsForRange(sbCategoryIds.toString(), startDate.getDayOfMonth(), startDate.getMonth(), startDate.getYear(),
					  endDate.getDayOfMonth(), endDate.getMonth(), endDate.getYear()));

			switch (exportDataModel.getSortOption()) {
				case DateOldest:
					new ExpenseModelComparator(ExpenseModelComparator.CompareBy.DateOldest).sort(list);
					break;
				case AmountLowest:
					new ExpenseModelComparator(ExpenseModelComparator.CompareBy.AmountLowest).sort(list);
					break;
				case AmountHighest:
					new ExpenseModelComparator(ExpenseModelComparator.CompareBy.AmountHighest).sort(list);
					break;
				// Any sort option not listed above, including DateNewest itself, sorts newest
				// first.
				default:
					new ExpenseModelComparator(ExpenseModelComparator.CompareBy.DateNewest).sort(list);
					break;
			}

		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpenseModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Concatenates the single-month lists from the start month through the end month, inclusive.
	 * Equal start and end make one direct call. For a start month of 10 and an end month of 1 in
	 * the following year, months 10, 11, 0 and 1 are queried in turn, giving four calls. A start
	 * after the end yields an empty list.
	 */
	public static List<ExpenseModel> getExpenseModelsForRange(int fromMonth, int fromYear, int toMonth, int toYear, boolean sortAscending) {

		List<ExpenseModel> models = new ArrayList<>();

		if (fromMonth == toMonth && fromYear == toYear) {
			models = VMHelper.getExpenseModels(fromMonth, fromYear, sortAscending);
		} else {
			Calendar fromCalendar = Calendar.getInstance(Locale.getDefault());
			fromCalendar.set(Calendar.MONTH, fromMonth);
			fromCalendar.set(Calendar.YEAR, fromYear);
			// The start is pinned to day 1 so each add of one month lands on the first of the next
			// month, never skipping a short month.
			fromCalendar.set(Calendar.DAY_OF_MONTH, 1);

			Calendar toCalendar = Calendar.getInstance(Locale.getDefault());
			// reset the day first so a short end month does not roll over into the next one
			toCalendar.set(Calendar.DAY_OF_MONTH, 1);
			toCalendar.set(Calendar.MONTH, toMonth);
			toCalendar.set(Calendar.YEAR, toYear);
			// The end is moved to the last day of its month, so the first of that month still
			// compares below it and the final month is included.
			int lastDay = toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			toCalendar.set(Calendar.DAY_OF_MONTH, lastDay);

			boolean enumerate = true;
			do {
				int month = fromCalendar.get(Calendar.MONTH);
				int year = fromCalendar.get(Calendar.YEAR);
				// Both calendars keep the current time of day. Once the start steps past the end
				// month, it compares greater, and the loop stops.
				if (fromCalendar.getTimeInMillis() < toCalendar.getTimeInMillis()) {
					models.addAll(VMHelper.getExpenseModels(month, year, sortAscending));
					fromCalendar.add(Calendar.MONTH, 1);
				} else {
					enumerate = false;
				}
			} while (enumerate);
		}

		return models;
	}

	/**
	 * Splits a day-precise range into one day-window query per month. The first month runs from
	 * fromDay, middle months from day 1, and the last month ends at toDay. From day 20 of month 10
	 * to day 5 of month 1 in the following year, the windows are 20–31, 1–31, 1–31 and 1–5.
	 */
	public static List<ExpenseModel> getExpenseModelsForRange(String categoryIds, int fromDay, int fromMonth, int fromYear, int toDay, int toMonth, int toYear) {

		List<ExpenseModel> models = new ArrayList<>();

		Calendar fromCalendar = Calendar.getInstance(Locale.getDefault());
		fromCalendar.set(Calendar.MONTH, fromMonth);
		fromCalendar.set(Calendar.YEAR, fromYear);
		fromCalendar.set(Calendar.DAY_OF_MONTH, fromDay);

		Calendar toCalendar = Calendar.getInstance(Locale.getDefault());
		toCalendar.set(Calendar.MONTH, toMonth);
		toCalendar.set(Calendar.YEAR, toYear);
		toCalendar.set(Calendar.DAY_OF_MONTH, toDay);

		boolean enumerate = true;
		int currToDay;
		if (fromMonth == toMonth && fromYear == toYear) {
			currToDay = toDay;
		} else {
			// getMaximum returns the largest day any month can have, 31 in the Gregorian calendar,
			// not this month's own length. Non-final months therefore use 31 as the upper bound of
			// the day window.
			currToDay = fromCalendar.getMaximum(Calendar.DAY_OF_MONTH);
		}

		do {
			int currFromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
			int currMonth = fromCalendar.get(Calendar.MONTH);
			int currYear = fromCalendar.get(Calendar.YEAR);

			// Both calendars keep the current time of day, so a step that lands on the end date
			// compares equal and that day is still queried.
			if (fromCalendar.getTimeInMillis() <= toCalendar.getTimeInMillis()) {
				models.addAll(VMHelper.getExpenseModels(categoryIds, currFromDay, currToDay, currMonth, currYear));
				// After the first query, every later month starts at day 1. The day is reset
				// before adding a month so a high fromDay cannot roll past the next month.
				fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
				fromCalendar.add(Calendar.MONTH, 1);
				// The window for the coming month ends at toDay only when it is the end month.
				// After the end month has been queried, the next step lands past toCalendar and
				// ends the loop.
				if (fromCalendar.get(Calendar.MONTH) == toCalendar.get(Calendar.MONTH)
						&& fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR))
					currToDay = toDay;
				else
					currToDay = fromCalendar.getMaximum(Calendar.DAY_OF_MONTH);
			} else {
				enumerate = false;
			}
		} while (enumerate);

		return models;
	}

	/**
	 * Copies one Expense into a display model with the resolved category name and colour. The
	 * stored amount becomes the model's final amount. The caller supplies categoryId, so it may
	 * differ from the expense's own id in the category-filtered grouping.
	 */
	public static ExpenseModel getExpenseModel(long categoryId, String categoryName, int colorTag, Expense expense) {

		ExpenseModel model = new ExpenseModel();
		model.setCategoryId(categoryId);
		model.setCategoryName(categoryName);
		model.setExpenseId(expense.getId());
		model.setFinalAmount(expense.getAmount());
		model.setMode(expense.getMode());
		model.setDate(expense.getDate());
		model.setDayOfMonth(expense.getDayOfMonth());
		model.setMonth(expense.getMonth());
		model.setYear(expense.getYear());
		model.setWeekOfMonth(expense.getWeekOfMonth());
		model.setWeekOfYear(expense.getWeekOfYear());
		model.setNotes(expense.getNotes());
		model.setColorTag(colorTag);
		model.setRecurring(expense.isRecurring());
		model.setRecurringId(expense.getRecurringId());

		return model;
	}

	/**
	 * Field-by-field copy of an Income into an IncomeModel; no category or colour is involved.
	 */
	public static IncomeModel getIncomeModel(Income income) {

		IncomeModel model = new IncomeModel();

		model.setIncomeId(income.getId());
		model.setIncome(income.getIncome());
		model.setDescription(income.getDescription());
		model.setDayOfMonth(income.getDayOfMonth());
		model.setMonth(income.getMonth());
		model.setYear(income.getYear());
		model.setWeekOfMonth(income.getWeekOfMonth());
		model.setWeekOfYear(income.getWeekOfYear());

		return model;
	}

	/**
	 * Reads the current month and year from the default-locale calendar and delegates to
	 * getExpenseModels.
	 */
	public static List<ExpenseModel> getCurrentMonthExpenseModel(boolean sortAscending) {

		List<ExpenseModel> list = new ArrayList<>();

		try {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			int currMonth = c.get(Calendar.MONTH);
			int currYear = c.get(Calendar.YEAR);

			list = VMHelper.getExpenseModels(currMonth, currYear, sortAscending);
		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpenseModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Every stored expense as a flat list. The model is filled inline with the same fields
	 * getExpenseModel sets, so a field added there must be added here as well.
	 */
	public static List<ExpenseModel> getAllExpenseModels() {

		List<ExpenseModel> list = new ArrayList<>();

		try {
			ExpenseDbAdapter expenseDbAdapter = DbManager.instance().getExpensesAdapter();
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

			Cursor cursor = expenseDbAdapter.fetchAll();
			if (cursor != null) {
				do {
					Expense expense = expenseDbAdapter.getExpense(cursor);
					if (expense != null) {
						long categoryId = expense.getCategoryId();
						Category category = categoriesDb.getById(categoryId);
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							categoryName = category.getName();
							colorTag = category.getColorTag();
						}
						ExpenseModel model = new ExpenseModel();
						model.setCategoryId(categoryId);
						model.setCategoryName(categoryName);
						model.setExpenseId(expense.getId());
						model.setFinalAmount(expense.getAmount());
						model.setMode(expense.getMode());
						model.setDate(expense.getDate());
						model.setDayOfMonth(expense.getDayOfMonth());
						model.setMonth(expense.getMonth());
						model.setYear(expense.getYear());
						model.setWeekOfMonth(expense.getWeekOfMonth());
						model.setWeekOfYear(expense.getWeekOfYear());
						model.setNotes(expense.getNotes());
						model.setColorTag(colorTag);
						model.setRecurring(expense.isRecurring());
						model.setRecurringId(expense.getRecurringId());

						list.add(model);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create ExpenseModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Raw Category objects rather than models. This is the only query here that checks the adapter
	 * for null before using it.
	 */
	public static List<Category> getCategoryList() {
		List<Category> list = new ArrayList<>();

		try {
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();
			if (categoriesDb != null) {
				Cursor cursor = categoriesDb.fetchAll();
				if (cursor != null) {
					do {
						Category category = categoriesDb.getCategory(cursor);
						if (category != null) {
							list.add(category);
						}
					} while (cursor.moveToNext());
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create CategoryModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Formats an amount as currency in the default locale, with at most two fraction digits. The
	 * saved currency's code selects the symbol when one is stored; otherwise the default locale's
	 * currency is used. Currency.getInstance throws IllegalArgumentException for an unknown code,
	 * and nothing here catches it.
	 */
	public static String getLocaleFormattedAmount(double amount) {

		CurrencyInfo currencyInfo = AppPreferences.instance().getSavedCurrencyInfo();

		NumberFormat numFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		numFormatter.setMaximumFractionDigits(2);
		if (currencyInfo != null) {
			Currency currency = Currency.getInstance(currencyInfo.getCode());
			numFormatter.setCurrency(currency);
		} else {
			Currency currency = Currency.getInstance(Locale.getDefault());
			numFormatter.setCurrency(currency);
		}

		return numFormatter.format(amount);
	}

	/**
	 * Month is zero-based. The date is rendered with the system date format from the application
	 * context, so the order and separators follow the user's device settings.
	 */
	public static String getLocaleFormattedDate(int dayOfMonth, int month, int year) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Context context = MainApp.instance().getApplicationContext();
		Format format = android.text.format.DateFormat.getDateFormat(context);
		return format.format(calendar.getTime());
	}

	/**
	 * Two-digit day plus upper-case short weekday. In English, day 5 on a Monday gives "05/MON".
	 */
	public static String getLocaleFormattedShortDate(int dayOfMonth, int month, int year) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		String dayOfWeekStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		String dayOfMonthStr = new DecimalFormat("00").format(dayOfMonth);
		return String.format("%s/%s", dayOfMonthStr, dayOfWeekStr.toUpperCase(Locale.getDefault()));
	}

	/**
	 * Weekday name for the given date, short or long depending on shortDesc, in the default
	 * locale.
	 */
	public static String getLocaleFormattedDayOfWeek(int dayOfMonth, int month, int year, boolean shortDesc) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, !shortDesc ? Calendar.LONG : Calendar.SHORT, Locale.getDefault());
	}

	/**
	 * Two-digit day plus upper-case short month. In English, day 5 of month 2 gives "05/MAR".
	 */
	public static String getLocaleFormattedShortDateEx(int dayOfMonth, int month, int year) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		String monthStr = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		String dayOfMonthStr = new DecimalFormat("00").format(dayOfMonth);
		return String.format("%s/%s", dayOfMonthStr, monthStr.toUpperCase(Locale.getDefault()));
	}

	/**
	 * System-formatted date followed by the upper-case weekday in parentheses, long by default or
	 * short when shortDesc is true.
	 */
	public static String getLocaleFormattedFullDate(int dayOfMonth, int month, int year, boolean shortDesc) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		String dayOfWeekStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK, shortDesc ? Calendar.SHORT : Calendar.LONG, Locale.getDefault());

		Context context = MainApp.instance().getApplicationContext();
		Format format = android.text.format.DateFormat.getDateFormat(context);
		return String.format("%s (%s)", format.format(calendar.getTime()), dayOfWeekStr.toUpperCase(Locale.getDefault()));
	}

	/**
	 * Recurring entries with their category names and colours resolved, using the same
	 * "undetermined" and grey fallback as the expense queries. The null check guards the adapter.
	 * The cursor from fetchAll is read immediately, and any failure while reading is caught below,
	 * leaving the models built so far.
	 */
	public static List<RecurringModel> getRecurringModels() {
		List<RecurringModel> list = new ArrayList<>();

		try {
			CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();
			RecurringDbAdapter recurringDb = DbManager.instance().getRecurringAdapter();
			if (recurringDb == null) {
				Log.i(TAG, "recurringDb cursor null!!! failed to create RecurringModel list");
			} else {
				Cursor cursor = recurringDb.fetchAll();
				do {
					Recurring recurring = recurringDb.getRecurring(cursor);
					if (recurring != null) {
						Category category = categoriesDb.getById(recurring.getCategoryId());
						String categoryName = "undetermined";
						int colorTag = MainApp.instance().getResources().getColor(R.color.grey_1000b);
						if (category != null) {
							categoryName = category.getName();
							colorTag = category.getColorTag();
						}
						RecurringModel model = new RecurringModel(recurring.getId(), recurring.getCategoryId(), categoryName, colorTag, recurring.getType(), recurring.getOption(), recurring.getAmount(), recurring.getMode(), recurring.getNotes());
						list.add(model);

					}
				} while (cursor.moveToNext());
				cursor.close();

			}
		} catch (Exception e) {
			Log.e(TAG, "failed to create RecurringModel list");
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * Parses text using the default locale's separators, so "1.234,5" reads as 1234.5 in a German
	 * locale. NumberFormat.parse stops at the first character it cannot use and throws
	 * ParseException only when no number starts the text.
	 */
	public static double getLocaleFormattedDouble(String val) throws ParseException {
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		return nf.parse(val).doubleValue();
	}


}
