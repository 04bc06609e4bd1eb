/*
 * Contact form screen that sends a subject and message and then returns to settings. onCreate fits
 * the layout once it has been measured. sendMessage reads both fields on the UI thread, shows a
 * progress dialog that cannot be cancelled, and sends on a background thread. When the send
 * finishes, it dismisses the dialog and switches to SettingsActivity whatever the send produced.
 * The hardware back button and the view-based back handler both lead to settings.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.SendMessage;
import net.zalvotix.androidresub.util.LayoutUtils;

public class ContactUsActivity extends SlotsActivity
{
	public static final String TAG = "ContactUsActivity";

	@Override
	public void logPageView() {
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
				ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		final View mainHolder = findViewById(R.id.main_holder);
		mainHolder.post(new Runnable()
		{
			@Override
			public void run()
			{
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		switchActivity(SettingsActivity.class);
	}

	/**
	 * Overload that takes a View, so a layout click handler can reuse the hardware-back behavior.
	 */
	public void onBackPressed(View v)
	{
		onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_us, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if(id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void sendMessage(View v)
	{

		final Activity act = this;
		// The final false makes the dialog impossible to cancel, so it stays up until
		// onPostExecute dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(this, "Sending", "Thank you for your feedback!", true, false);

		// The text is captured here on the UI thread, because views must not be read from
		// doInBackground.
		final String subject = ((TextView) findViewById(R.id.contact_us_subject)).getText().toString();
		final String message = ((TextView) findViewById(R.id.contact_us_message)).getText().toString();

		new AsyncTask<Void, Void, String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				// Whatever SendMessage produces is ignored, and null is returned, so the screen
				// moves on in every case.
				SendMessage.sendMessage(act, subject, message);
				return null;
			}

			@Override
			protected void onPostExecute(String s)
			{
				super.onPostExecute(s);

				dialog.dismiss();

				// go back to settings
				returnToSettings(null);
			}

		}.execute();

	}

	public void afterCreate()
	{

	}

	@Override
	public void returnToLobby(View v)
	{
		switchActivity(LobbyActivity.class);
	}

	@Override
	public void returnToSettings(View v)
	{
		switchActivity(SettingsActivity.class);
	}
}
