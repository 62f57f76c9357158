/*
 * Builds one Analytics event hit from category, action, label and value, and sends it through the
 * app's global tracker obtained from MainApp.
 */
package com.drabevik.expensemanager.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.definitions.TrackerName;

// Defining Analytics events
public class AppAnalytics 
{
    public static void sendTrackerEvent( String category, String action, String label, int eventValue )
    {
        // Looked up on every call rather than cached, so each event goes to whatever tracker
        // MainApp returns at that moment.
        Tracker tracker = MainApp.instance().getTracker( TrackerName.GLOBAL_TRACKER );
        // Build and send an Event.
        HitBuilders.EventBuilder evtBuilder = new HitBuilders.EventBuilder()
        	.setCategory( category )
        	.setAction( action )
        	.setLabel( label )
        	.setValue( eventValue ); 

        tracker.send( evtBuilder.build() );
    }
}
