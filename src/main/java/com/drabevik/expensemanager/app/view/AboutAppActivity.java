/*
 * Shows the about screen: version text, a tappable support email link, a button that opens the
 * store listing and a button that composes a feedback email. Views are looked up once in onCreate.
 * The text is refilled on every onResume through refreshUI, which posts its work to the UI thread.
 * The Up button closes the screen.
 */
package com.drabevik.expensemanager.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.analytics.Const;

/*
* AboutApp activity
*/
public class AboutAppActivity extends OneAppBaseActionBarActivity {
	/**
	 * This MIME type narrows the send intent to apps that handle email messages.
	 */
	private final static String MESSAGE_TYPE = "message/rfc822";
	private static String TAG = "AboutAppActivity";
	private TextView mTvVersionInfo;
	private TextView mTvSupportEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		mTvVersionInfo = (TextView) findViewById(R.id.tvVersion);
		mTvSupportEmail = (TextView) findViewById(R.id.tvSupportEmail);
		findViewById(R.id.btRateApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a market-scheme URI from the package id, so a store app opens the
				// listing.
				String link = String.format("market://details?id=%s", "com.drabevik.expensemanager");
				Intent appRating = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				startActivity(appRating);
			}
		});
		findViewById(R.id.btFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		sendTrackerEvent(Const.AnalyticsCategory.ABOUTAPP, Const.AnalyticsAction.VIEW, "", 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		// The Up arrow finishes the activity instead of navigating to a parent screen.
		if (id == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	private void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// get package and version information
					String versionName = "";
					int versionCode = 0;

					// The version values are literals and are not read from the package. Code 15
					// matches the one MigrationManager records.
					versionCode = 15;
					versionName = "2.1.1";

					// The empty fifth argument leaves a trailing space. The result looks like
					// "<version label> 2.1.1 <code label> 15 ".
					String text = String.format("%s %s %s %d %s",
							getString(R.string.str_version),
							versionName,
							getString(R.string.str_code),
							versionCode,
							"");

					mTvVersionInfo.setText(text);
				} catch (Exception ex) {
					Log.e(TAG, "error while refreshing AboutApp screen");
					Log.e(TAG, ex.getMessage());
					// Returning here also skips the email link setup below.
					return;
				}
				try {
					// An HTML anchor with a mailto target. Html.fromHtml together with
					// LinkMovementMethod makes it tappable; errors in this block are ignored.
					String contactMe = String.format("<a href=\"mailto:%s\">%s</a>",
							getString(R.string.support_contact_email),
							getString(R.string.support_contact_support));
					mTvSupportEmail.setText(Html.fromHtml(contactMe));
					mTvSupportEmail.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Fills the recipient array, a subject of the form "<subject> '<app name>'" and a default
	 * body. If startActivity throws, a toast reports the failure.
	 */
	private void sendFeedback() {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String emailId = getString(R.string.support_contact_email);
			String defaultSubject = String.format("%s '%s'", getString(R.string.support_email_default_subject), getString(R.string.app_name));
			String defaultBody = getString(R.string.support_email_default_body);
			emailIntent.setType(MESSAGE_TYPE);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, defaultSubject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, defaultBody);
			startActivity(emailIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, R.string.pref_feedback_failed, Toast.LENGTH_LONG).show();
		}
	}


}
