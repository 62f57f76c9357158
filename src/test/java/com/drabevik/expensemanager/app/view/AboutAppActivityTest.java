/*
 * Opens the about screen from the drawer of the started MainActivity and checks what it shows and
 * launches. The version line and a "Contact support" text appear, carrying a mailto link that taps
 * can follow. Rating opens the store's details page for this package. Feedback sends a mail with
 * the support address and a fixed subject. When no app can take the mail, a toast reports the
 * failure instead.
 */
package com.drabevik.expensemanager.app.view;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.home.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AboutAppActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    @Test
    public void aboutShowsVersionAndSupportLinkAndOpensRatingAndFeedback() {
        MainActivity main = Device.start();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_about_app, 0);
        // The screen is built from the intent that MainActivity actually started, so it gets that
        // intent's extras.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String email = about.getString(R.string.support_contact_email);

        assertEquals("Version 2.1.1 Code 15", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString().trim());
        TextView support = (TextView) about.findViewById(R.id.tvSupportEmail);
        assertEquals("Contact support", support.getText().toString());
        // The first URLSpan in the text must point at the support address read from resources.
        assertEquals("mailto:" + email, ((Spanned) support.getText()).getSpans(0, support.length(), URLSpan.class)[0].getURL());
        // Without LinkMovementMethod the span would not react to taps.
        assertTrue(support.getMovementMethod() instanceof LinkMovementMethod);

        about.findViewById(R.id.btRateApp).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.drabevik.expensemanager", rate.getDataString());

        about.findViewById(R.id.btFeedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on 'ExpenseManager'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A successful send shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // No app takes the mail: a toast says so.
        shadowOf(MainApp.instance()).checkActivities(true);
        about.findViewById(R.id.btFeedback).performClick();
        assertEquals(about.getString(R.string.pref_feedback_failed), ShadowToast.getTextOfLatestToast());
    }
}
