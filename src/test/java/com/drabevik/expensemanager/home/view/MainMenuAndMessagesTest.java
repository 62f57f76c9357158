/*
 * Covers three paths of MainActivity beside its main screen. The first is the demo entry of the
 * options menu, which starts WelcomeActivity and is returned to once the intro finishes. The
 * second is the push extras "title" and "message", shown as a dialog on start and on a new intent.
 * The third is the interstitial's menu item, driven by the main looper's clock and the activity's
 * ad callbacks. Results are read through Device helpers and Robolectric shadows.
 */
package com.drabevik.expensemanager.home.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.WelcomeActivity;
import com.drabevik.expensemanager.definitions.TrackerName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MainMenuAndMessagesTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    @Test
    public void demoOpensTheIntroWhichReturnsAfterItsLastPageOrSkip() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Device.settle();
        // The demo item must start WelcomeActivity with operation_type "operation_view"; the same
        // intent is reused below to build two intros.
        shadowOf(home.get()).clickMenuItem(R.id.action_demo);
        Intent demo = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), demo.getComponent().getClassName());
        assertEquals("operation_view", demo.getStringExtra("operation_type"));
        // Pausing and stopping home mirrors it being covered by the intro, so restart().resume()
        // at the end replays its return.
        home.pause().stop();

        WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class, demo).setup().get();
        assertTrue(Device.texts(intro).contains("Next"));
        // Two taps on Next reach the page whose button reads "Got it"; the activity is still open
        // there, and only the third tap finishes it.
        intro.findViewById(R.id.btnNext).performClick();
        intro.findViewById(R.id.btnNext).performClick();
        assertTrue(Device.texts(intro).contains("Got it"));
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.btnNext).performClick();
        assertTrue(intro.isFinishing());

        // A second intro built from the same intent checks that Skip finishes it at once from the
        // first page.
        intro = Robolectric.buildActivity(WelcomeActivity.class, demo).setup().get();
        intro.findViewById(R.id.btnSkip).performClick();
        assertTrue(intro.isFinishing());
        home.restart().resume();
        assertTrue(Device.texts(home.get()).contains("Dashboard"));
    }

    @Test
    public void aPushMessageIsShownOnStartAndWhenBroughtBackAndAPlainIntentShowsNothing() {
        Intent push = new Intent(MainApp.instance(), MainActivity.class).putExtra("title", "Budget").putExtra("message", "Time to review");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, push).setup();
        Device.settle();
        List<String> texts = Device.texts(home.get());
        assertTrue(texts.toString(), texts.contains("Budget") && texts.contains("Time to review"));
        // Every shown dialog is dismissed, so the empty check after the plain intent proves that
        // this intent added none.
        for (android.app.Dialog shown : Device.dialogs()) shown.dismiss();

        home.newIntent(new Intent(MainApp.instance(), MainActivity.class));
        Device.settle();
        assertTrue(Device.dialogs().isEmpty());

        // A copy of the push intent with only the message replaced must show a dialog again with
        // the new text; its positive button closes it.
        home.newIntent(new Intent(push).putExtra("message", "Backed up"));
        Device.settle();
        texts = Device.texts(home.get());
        assertTrue(texts.toString(), texts.contains("Backed up"));
        ((AlertDialog) Device.dialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(Device.dialogs().isEmpty());
    }

    @Test
    public void theInterstitialIsSetUpFiveSecondsAfterResumeAndItsMenuItemShowsOnlyOnceLoaded() {
        MainActivity main = Device.start();
        // The item is looked up once in the toolbar menu, and its visibility is read after each
        // step of the clock.
        MenuItem ad = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ad_mob);
        assertFalse(ad.isVisible());

        // A load reported before the interstitial is set up shows nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.onAdLoaded();
        assertFalse(ad.isVisible());
        // Set up with the Play services library, it loads (no network here: it stays unloaded).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ad.isVisible());
        main.onAdLoaded();
        assertTrue(ad.isVisible());
        // No network here: the load fails, the failure goes to analytics and the screen goes on.
        main.onAdFailedToLoad(0);
        // After a failed load is reported, tapping the ad item must leave the activity running.
        shadowOf(main).clickMenuItem(R.id.action_ad_mob);
        assertFalse(main.isFinishing());

        assertEquals("UA-00000000-0", MainApp.instance().getTracker(TrackerName.GLOBAL_TRACKER).get("&tid"));
    }
}
