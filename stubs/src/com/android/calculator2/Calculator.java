// Stand-in for the calculator package the app imports (com.android.calculator2), written for this
// app from its calls.
package com.android.calculator2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Four-function calculator screen. The formula line holds the expression typed so far, the result
 * line its value. Keys are told apart by their label (see res/layout/calculator.xml).
 */
public class Calculator extends Activity {
    public enum CalculatorState {
        INPUT, RESULT, ERROR
    }

    private static final String OPERATORS = "+\u2212\u00d7\u00f7"; // + − × ÷

    protected TextView mFormulaEditText;
    protected TextView mResultEditText;
    private CalculatorState mState = CalculatorState.INPUT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        mFormulaEditText = (TextView) findViewById(R.id.formula);
        mResultEditText = (TextView) findViewById(R.id.result);
    }

    protected void setState(CalculatorState state) {
        mState = state;
    }

    public void onButtonClick(View view) {
        String key = ((Button) view).getText().toString();
        String formula = mFormulaEditText.getText().toString();

        if (key.equals("CLR")) {
            formula = "";
        } else if (key.equals("DEL")) {
            if (!formula.isEmpty())
                formula = formula.substring(0, formula.length() - 1);
        } else if (key.equals("=")) {
            if (formula.isEmpty())
                return;
            Double value = evaluate(formula);
            if (value == null) {
                mResultEditText.setText("Error");
                setState(CalculatorState.ERROR);
            } else {
                mFormulaEditText.setText(format(value));
                mResultEditText.setText(format(value));
                setState(CalculatorState.RESULT);
            }
            return;
        } else if (OPERATORS.contains(key)) {
            if (formula.isEmpty())
                return;
            // a second operator replaces the first
            if (OPERATORS.indexOf(formula.charAt(formula.length() - 1)) >= 0)
                formula = formula.substring(0, formula.length() - 1);
            formula += key;
        } else if (key.equals(".") || Character.isDigit(key.charAt(0))) {
            // after a result a digit or point starts a new expression
            if (mState == CalculatorState.RESULT)
                formula = "";
            if (key.equals(".")) {
                String number = formula.substring(lastOperator(formula) + 1);
                if (number.contains("."))
                    return;
                if (number.isEmpty())
                    key = "0.";
            }
            formula += key;
        } else {
            return;
        }

        mFormulaEditText.setText(formula);
        Double value = evaluate(formula);
        mResultEditText.setText(value == null ? "" : format(value));
        setState(CalculatorState.INPUT);
    }

    private static int lastOperator(String formula) {
        int last = -1;
        for (int i = 0; i < formula.length(); i++)
            if (OPERATORS.indexOf(formula.charAt(i)) >= 0)
                last = i;
        return last;
    }

    /**
     * Value of the expression, × and ÷ before + and −, left to right. Null when it is incomplete,
     * divides by zero or overflows. Numbers may carry an ASCII sign or exponent (a preloaded
     * String.valueOf(double)).
     */
    private static Double evaluate(String formula) {
        double sum = 0, term = 0;
        char addOp = '+', mulOp = 0;
        int start = 0;
        try {
            for (int i = 0; i <= formula.length(); i++) {
                char c = i < formula.length() ? formula.charAt(i) : 0;
                if (c != 0 && OPERATORS.indexOf(c) < 0)
                    continue;
                double number = Double.parseDouble(formula.substring(start, i));
                start = i + 1;
                if (mulOp == 0)
                    term = number;
                else if (mulOp == '\u00d7')
                    term *= number;
                else if (number == 0)
                    return null;
                else
                    term /= number;
                if (c == '\u00d7' || c == '\u00f7') {
                    mulOp = c;
                    continue;
                }
                sum = addOp == '+' ? sum + term : sum - term;
                addOp = c;
                mulOp = 0;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return Double.isInfinite(sum) || Double.isNaN(sum) ? null : sum;
    }

    /** Plain decimal with '.', 15 significant digits, no trailing zeros ("12", "0.3"). */
    private static String format(double value) {
        return new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
    }
}
