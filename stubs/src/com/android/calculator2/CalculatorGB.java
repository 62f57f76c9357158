// Stand-in for the calculator package the app imports (com.android.calculator2), written for this
// app from its calls.
package com.android.calculator2;

/** The calculator screen the app uses below API 21; same as Calculator. */
public class CalculatorGB extends Calculator {
}
