/*
 * Exposes a fixed notification id and a static register method.
 */
package com.drabevik.expensemanager.pushnotifications;

import android.content.Context;

public class PushNotifications {
	
	public static final int NOTIFICATION_ID = 3009;

    public static void register(Context context){
    }
}
