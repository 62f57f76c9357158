package com.drabevik.expensemanager.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/************************************************************************
 * 	This class listens to the alarm broadcast message to do some app specific stuff
 * 	e.g. scheduled expense and expense notifications on specified days etc.
 ************************************************************************/
public class AppAlarmReceiver extends WakefulBroadcastReceiver 
{
	/**
	 * Request code of the PendingIntent. Reusing it with the same intent makes setAlarm replace
	 * the earlier alarm instead of adding a second one.
	 */
	private final int ALARM_ID = 9180; // used for identifying the intent/action
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	
    /**
     * The wake lock taken by startWakefulService stays held until SchedulingService calls
     * completeWakefulIntent with this intent.
     */
    @Override
    public void onReceive( Context context, Intent intent ) 
    {
        Intent service = new Intent( context, SchedulingService.class);
        // Start the service, keeping the device awake while it is launching.
        startWakefulService( context, service );
    }

    public void setAlarm( Context context ) 
    {
	    alarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
	   
	    Intent intent = new Intent( context, AppAlarmReceiver.class );
	    // create a intent
	    alarmIntent = PendingIntent.getBroadcast( context, ALARM_ID, intent, 0 );

	    // Set the alarm to start at 5:00 a.m.
    	Calendar calendar = Calendar.getInstance();
    	// Only hour and minute are reset, so seconds and milliseconds keep their current values.
    	calendar.setTimeInMillis( System.currentTimeMillis() );
    	calendar.set( Calendar.HOUR_OF_DAY, 5);
    	calendar.set( Calendar.MINUTE, 0 );
    	// E.g. at 07:30, 05:00 today has passed and the first alarm becomes 05:00 tomorrow. At
    	// 03:10 it stays at 05:00 today.
    	long startUpTime = calendar.getTimeInMillis();
    	
    	// if that time has already passed today, start tomorrow
        if ( System.currentTimeMillis() > startUpTime )
        	startUpTime += AlarmManager.INTERVAL_DAY;
        
        // first time it should happen at 5 a.m. and then every 24 hours
	    alarmMgr.setInexactRepeating( AlarmManager.RTC_WAKEUP, startUpTime, AlarmManager.INTERVAL_DAY, alarmIntent );

        // Enable {@code AppBroadcastReceiver}
        ComponentName receiver = new ComponentName( context, AppBroadcastReceiver.class );
        // The enabled state persists across restarts. DONT_KILL_APP keeps the running process
        // alive while the state changes.
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting( receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);		
	}
	        
	/**
	 * Only cancels an alarm set through this same instance. A fresh instance has a null alarmMgr
	 * and does nothing.
	 */
	public void cancelAlarm( Context context )
	{
	    // If the alarm has been set, cancel it.
	    if ( alarmMgr != null ) {
	        alarmMgr.cancel( alarmIntent );
	    }
	}
	
	
}
