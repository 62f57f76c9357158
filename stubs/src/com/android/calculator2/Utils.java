// Stand-in for the calculator package the app imports (com.android.calculator2), written for this
// app from its calls.
package com.android.calculator2;

import android.os.Build;

public class Utils {
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
