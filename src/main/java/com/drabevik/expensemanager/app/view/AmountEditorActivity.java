package com.drabevik.expensemanager.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.calculator2.Calculator;
import com.android.calculator2.CalculatorL;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.view.helpers.VMHelper;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Calculator screen that returns a double under "amount" with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no data.
 */
public class AmountEditorActivity extends CalculatorL {
	public static final String TAG = "AmountEditorActivity";
	public static final String AMOUNT_VALUE = "amount";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_amount_editor, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Settings and home are consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onButtonClick(View view) {
		switch (view.getId()) {
			case R.id.btnCancel:
				onCancel();
				break;
			case R.id.btnOK:
				onOK();
				break;
			default:
				super.onButtonClick(view);
				break;
		}
	}

	private void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The formula text is parsed with the locale-aware helper. If parsing throws, nothing is
	 * returned and the calculator stays open.
	 */
	private void onOK() {
		String currentResult;

		Intent dataIntent = new Intent();
		currentResult = mFormulaEditText.getText().toString();

		double result = 0.0;

		try {
			if (!Double.isInfinite(result)) {
				result = VMHelper.getLocaleFormattedDouble(currentResult);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		dataIntent.putExtra(AMOUNT_VALUE, result);

		setResult(RESULT_OK, dataIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundles = intent.getExtras();
		if (bundles != null) {
			double amount = bundles.getDouble(AMOUNT_VALUE);
			// getDouble gives 0.0 when the extra is missing, so 0 means nothing to prefill.
			// String.valueOf shows 12 as "12.0"; its '.' becomes the locale's decimal separator, which
			// onOK's locale parser reads back ("12,0" in Germany).
			if (amount != 0.0) {
				String val = String.valueOf(amount).replace('.', DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
				mResultEditText.setText(val);
				mFormulaEditText.setText(val);
				// Sets the calculator's state to RESULT after the amount is loaded into both
				// fields.
				setState(Calculator.CalculatorState.RESULT);
			}
		}
	}
}
