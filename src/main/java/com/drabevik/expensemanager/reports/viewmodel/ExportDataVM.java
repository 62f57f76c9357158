/*
 * Holds the choices for a data export: which categories to include, a date range, a sort order and
 * an output format. The constructor fills the category list and a parallel array of check flags,
 * and sets the range to span one month. The UI reads display strings from the getters and changes
 * state through the setters. getExportDataModel then packs the current state into an
 * ExportDataModel, and isDateRangeInvalid lets the caller reject a range whose end comes before
 * its start.
 */
package com.drabevik.expensemanager.reports.viewmodel;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.OneAppDate;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.model.CategoryModel;
import com.drabevik.expensemanager.reports.api.ExportDataSortOption;
import com.drabevik.expensemanager.reports.api.SerializerType;
import com.drabevik.expensemanager.reports.model.ExportDataModel;
import com.drabevik.expensemanager.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExportDataVM
{
	public ExportDataVM()
	{
		init();
	}

	private void init()
	{
		// selectedItems is index-aligned with categoryModels, so it must be sized from this list.
		// All categories start checked.
		categoryModels = VMHelper.getCategoryModels();

		selectedItems = new boolean[categoryModels.size()];

		Arrays.fill(selectedItems, true);

		startDate = new OneAppDate();
		startDate.setDayOfMonth(1);

		endDate = new OneAppDate();

		// The end date's own month and year are copied into a Calendar so that getActualMaximum
		// gives that month's length. For example, February of a leap year gives 29 and April gives
		// 30.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.set(Calendar.MONTH, endDate.getMonth());
		cal.set(Calendar.YEAR, endDate.getYear());
		int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		endDate.setDayOfMonth(lastDate);
	}

	public OneAppDate getStartDate()
	{
		return startDate;
	}

	public OneAppDate getEndDate()
	{
		return endDate;
	}

	/**
	 * Labels come out in the same order as the check flags, so position i in a multi-choice list
	 * maps to setSelection(i, ...).
	 */
	public CharSequence[] getDisplayNames()
	{
		CharSequence[] items = new CharSequence[categoryModels.size()];
		for (int i = 0, l = categoryModels.size(); i < l; i++)
		{
			CategoryModel model = categoryModels.get(i);
			items[i] = model.getCategoryName();
		}
		return items;
	}

	/**
	 * When Food, Rent and Travel exist and only Rent is unchecked, this returns "Food, Travel".
	 * With no categories at all, areAllSelected is true, so the "all categories" text is shown.
	 */
	public String getSelectedCategoriesDisplayName()
	{
		String text;
		if (areAllSelected())
		{
			text = Utils.getString(R.string.str_all_categories);
		}
		else if (!atLeastOneSelected())
		{
			text = Utils.getString(R.string.no_categories_selected);
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			List<String> items = new ArrayList<String>();
			for (int i = 0, l = categoryModels.size(); i < l; i++)
			{
				if (selectedItems[i])
				{
					if (builder.length() > 0)
					{
						builder.append(", ");
					}
					CategoryModel model = categoryModels.get(i);
					builder.append(model.getCategoryName());
				}
			}
			text = builder.toString();
		}
		return text;
	}

	public String getSortOptionString()
	{
		String text;
		switch (sortOption)
		{
		case DateNewest:
			text = Utils.getString(R.string.date_newest);
			break;
		case DateOldest:
			text = Utils.getString(R.string.date_oldest);
			break;
		case AmountLowest:
			text = Utils.getString(R.string.amount_low_to_high);
			break;
		case AmountHighest:
			text = Utils.getString(R.string.amount_high_to_low);
			break;
		// Every declared option has its own case, so the default is only a fallback to the initial
		// DateNewest text.
		default:
			text = Utils.getString(R.string.date_newest);
			break;
		}
		return text;
	}

	public String getExportAsOptionString()
	{
		String text;
		switch (serializerType)
		{
		case Csv:
			text = Utils.getString(R.string.str_csv);
			break;
		case Html:
			text = Utils.getString(R.string.str_html);
			break;
		case PlainText:
			text = Utils.getString(R.string.str_plain_text);
			break;
		default:
			text = Utils.getString(R.string.str_csv);
			break;
		}
		return text;
	}

	public List<CategoryModel> getCheckedModels()
	{
		List<CategoryModel> temp = new ArrayList<CategoryModel>();
		for (int i = 0; i < selectedItems.length; i++)
		{
			if (selectedItems[i])
			{
				temp.add(categoryModels.get(i));
			}
		}

		return temp;
	}

	/**
	 * Returns the array itself, so a dialog writing into it changes this VM's selection directly.
	 */
	public boolean[] getChecked()
	{
		return selectedItems;
	}

	/**
	 * which must be a valid index into the category list, or the array access throws.
	 */
	public void setSelection(int which, boolean isChecked)
	{
		selectedItems[which] = isChecked;
	}

	/**
	 * Stops at the first unchecked flag. An empty array yields true.
	 */
	public boolean areAllSelected()
	{
		boolean ret = false;

		for (boolean bl : selectedItems)
		{
			if (!bl)
			{
				return ret;
			}
		}
		ret = true;

		return ret;
	}

	/**
	 * Stops at the first checked flag. An empty array yields false.
	 */
	public boolean atLeastOneSelected()
	{
		boolean ret = false;

		for (boolean bl : selectedItems)
		{
			if (bl)
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	public void setSortOption(ExportDataSortOption sortOption)
	{
		this.sortOption = sortOption;
	}

	public ExportDataSortOption getSortOption()
	{
		return sortOption;
	}

	public void setSerializerType(SerializerType serializerType)
	{
		this.serializerType = serializerType;
	}

	public SerializerType getSerializerType()
	{
		return serializerType;
	}

	/**
	 * Builds a fresh model on every call from the current state. It passes the VM's own date
	 * objects and a new list of only the checked categories.
	 */
	public ExportDataModel getExportDataModel()
	{
		exportDataModel = new ExportDataModel();

		exportDataModel.setStartDate(startDate);
		exportDataModel.setEndDate(endDate);
		exportDataModel.setExportableCategories(getCheckedModels());
		exportDataModel.setSortOption(sortOption);
		exportDataModel.setSerializerType(serializerType);

		return exportDataModel;
	}

	public boolean isDateRangeInvalid()
	{
		// Only a Lesser result, meaning the end date falls before the start date, counts as
		// invalid. Any other comparison result passes.
		OneAppDate.ComparisonResult dateDiff = endDate.compare(startDate);
		return (dateDiff == OneAppDate.ComparisonResult.Lesser);
	}

	private OneAppDate startDate, endDate;
	private List<CategoryModel> categoryModels;
	private boolean[] selectedItems;
	private ExportDataSortOption sortOption = ExportDataSortOption.DateNewest;
	private SerializerType serializerType = SerializerType.Csv;
	private ExportDataModel exportDataModel;
}
