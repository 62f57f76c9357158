/*
 * Shows every expense in a list and narrows it as text is typed into a search box, by passing that
 * text to the adapter's filter. Picking a category from the filter popup writes that category's
 * name into the box, so category filtering is a text search on the name. On each resume the
 * adapter and its text watcher are rebuilt and the query saved in onPause is applied again. The
 * adapter's results callback updates a summary line with the match count and total amount.
 */
package com.drabevik.expensemanager.search.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.ActivityFactory;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.category.model.CategoryModel;
import com.drabevik.expensemanager.db.CategoriesDbAdapter;
import com.drabevik.expensemanager.db.DbManager;
import com.drabevik.expensemanager.expense.model.ExpenseModel;
import com.drabevik.expensemanager.expense.viewmodel.SimpleExpenseVM;
import com.drabevik.expensemanager.util.Utils;

import java.util.List;

public class SearchActivity extends OneAppBaseActionBarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_search);

		mTvSearchSummary = (TextView) findViewById(R.id.tvSearchSummary);
		mBtClearQuery = (Button) findViewById(R.id.btClearQuery);
		mLvExpenses = (ListView) findViewById(R.id.lvAllExpenses);
		mEtSearch = (EditText) findViewById(R.id.etSearchQuery);
		emptyView = findViewById(R.id.empty);
		searchResultsHandler = new SearchResultsHandler();

		mBtClearQuery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearSearchData();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		boolean handled = true;
		switch (id)
		{
		// The settings item is reported as handled but does nothing here.
		case R.id.action_settings:
			break;
		case R.id.action_filter:
			onFilterPopup();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void clearSearchData()
	{
		// Clear any text in search view and search summary
		mEtSearch.setText("");
		mTvSearchSummary.setText("");
		mTvSearchSummary.setVisibility(View.GONE);
	}

	private void onFilterPopup()
	{
		// The popup exists only after onCreateOptionsMenu has built it. If building it failed, the
		// filter item does nothing.
		if (popupMenu != null)
		{
			popupMenu.show();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		refreshUI();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The box's query, empty or not, is applied again on the next resume.
		searchQuery = mEtSearch.getText().toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);

		MenuItem filterMenu = menu.findItem(R.id.action_filter);
		if (filterMenu != null)
		{
			appendCategoriesMenu();
		}

		return true;
	}

	private void appendCategoriesMenu()
	{
		try
		{
			View anchor = findViewById(R.id.appbar);
			popupMenu = new PopupMenu(getApplicationContext(), anchor);
			// setGravity on PopupMenu exists only from API 23, hence the version check.
			if (Utils.isAndroidMarshmallowOrHigher())
			{
				popupMenu.setGravity(Gravity.END);
			}
			Menu menu = popupMenu.getMenu();

			List<CategoryModel> categoryVMList = VMHelper.getCategoryModels();

			for (CategoryModel model : categoryVMList)
			{
				// Each entry's item id is the category's id cast to int, which the click listener
				// later uses to look the category up again.
				menu.addSubMenu(0, (int) model.getId(), 0, model.getCategoryName());
			}

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				public boolean onMenuItemClick(MenuItem item)
				{
					int categoryId = item.getItemId();

					setCategoryFilter(categoryId);

					return true;
				}
			});

		}
		catch (Exception e)
		{
			Log.e(TAG, "error populating Categgories popup menu");
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	private void refreshUI()
	{
		// onResume already runs on the UI thread, so this runs at once. The list and its adapter
		// must be set up before invokeSearch, which reads the adapter back from the list view.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mTvSearchSummary.setVisibility(View.GONE);
				initExpensesListView();
				invokeSearch(searchQuery);
			}
		});
	}

	private void initExpensesListView()
	{
		try
		{
			// Populate the expenses list view
			List<ExpenseModel> expensesM = VMHelper.getAllExpenseModels();

			// A new adapter is created on every resume, so each resume reloads the expense list.
			final SimpleExpenseVM adapter = new SimpleExpenseVM(this);
			adapter.setShowFullDate(true);

			adapter.registerSearchResultsCallback(searchResultsHandler);

			mLvExpenses.setAdapter(adapter);
			adapter.updateModel(expensesM);

			mLvExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> listView, View view, int position, long id)
				{
					// The adapter is read from the list view at click time, so the item comes from
					// whatever adapter is current then.
					SimpleExpenseVM adapter = (SimpleExpenseVM) listView.getAdapter();
					if (adapter != null)
					{
						ExpenseModel model = adapter.getItem(position);
						if (model != null)
						{
							ActivityFactory.ExpenseEditorActivity(SearchActivity.this, model);
						}
					}
				}
			});

			// The watcher of the previous resume filtered the previous adapter, so it goes first.
			mEtSearch.removeTextChangedListener(searchWatcher);
			searchWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Filters the adapter captured for this resume, which is why each resume
					// replaces the watcher.
					adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void afterTextChanged(Editable s)
				{}
			};
			mEtSearch.addTextChangedListener(searchWatcher);

			mLvExpenses.setEmptyView(emptyView);
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception while populating expenses in search fragment");
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	private void invokeSearch(String searchQuery)
	{
		try
		{
			// The search box may still hold text after a resume, but adding a new watcher does not
			// fire it, so the saved query is applied here explicitly. An empty query leaves the
			// full list unfiltered.
			if (!TextUtils.isEmpty(searchQuery))
			{
				SimpleExpenseVM adapter = (SimpleExpenseVM) mLvExpenses.getAdapter();
				adapter.getFilter().filter(searchQuery);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "exception while invoking previous search views");
			Log.e(TAG, String.valueOf(e.getMessage()));

			// Clearing the box on failure keeps the shown text from claiming a filter that was not
			// applied.
			mEtSearch.setText("");
		}
	}

	private void setCategoryFilter(int categoryId)
	{
		// Run search
		CategoriesDbAdapter categoriesDb = DbManager.instance().getCategoriesAdapter();

		Category category = categoriesDb.getById(categoryId);
		// An unknown id leaves the search box, and so the current filter, unchanged.
		if (category != null)
		{
			mEtSearch.setText(category.getName());
		}
	}

	private void showSearchSummary(SimpleExpenseVM.SearchResults results)
	{
		// Null or zero-count results hide the summary.
		if (results != null && results.Count != 0)
		{
			double totalAmount = 0.0;
			// For example, three matches of 10.5, 4 and 5.5 produce "3 results... total" followed
			// by 20.0 in the locale's amount format.
			List<ExpenseModel> models = (List<ExpenseModel>) results.Values;
			for (ExpenseModel model : models)
			{
				totalAmount += model.getFinalAmount();
			}

			String amountText = VMHelper.getLocaleFormattedAmount(totalAmount);
			String searchInfo = String.format("%d results... total %s", results.Count, amountText);

			mTvSearchSummary.setVisibility(View.VISIBLE);
			mTvSearchSummary.setText(searchInfo);
		}
		else
		{
			mTvSearchSummary.setText("");
			mTvSearchSummary.setVisibility(View.GONE);
		}
	}

	private TextView mTvSearchSummary;
	private EditText mEtSearch;
	private Button mBtClearQuery;
	private ListView mLvExpenses;
	private View emptyView;
	private PopupMenu popupMenu;
	private SearchResultsHandler searchResultsHandler;
	private TextWatcher searchWatcher;
	/**
	 * Starts empty, so the first resume applies no filter.
	 */
	private String searchQuery = "";

	private static final String TAG = "SearchActivity";

	/**
	 * Registered on each new adapter so that filter results reach showSearchSummary.
	 */
	private class SearchResultsHandler implements SimpleExpenseVM.IPublishSearchResults
	{

		@Override
		public void publishSearchResults(SimpleExpenseVM.SearchResults results)
		{
			showSearchSummary(results);
		}

	}
}
