package com.drabevik.expensemanager.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/************************************************************************
 * 	Sets the daily alarm again after a reboot (alarms do not survive it). Disabled in the
 * 	manifest and enabled by AppAlarmReceiver.setAlarm.
 ************************************************************************/
public class AppBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( Intent.ACTION_BOOT_COMPLETED.equals( intent.getAction() ) ) {
            new AppAlarmReceiver().setAlarm( context );
        }
    }
}
