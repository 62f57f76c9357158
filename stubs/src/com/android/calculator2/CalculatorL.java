// Stand-in for the calculator package the app imports (com.android.calculator2), written for this
// app from its calls.
package com.android.calculator2;

/** The calculator screen the app uses from API 21 on; same as Calculator. */
public class CalculatorL extends Calculator {
}
