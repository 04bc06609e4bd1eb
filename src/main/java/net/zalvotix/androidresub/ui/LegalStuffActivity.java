/*
 * Hub screen for legal documents. afterCreate paints the shared bar background, fits the layout
 * and wires four tinted buttons, each opening LegalWebviewActivity with a different LegalSection
 * stored under that activity's bundle key. LegalWebviewActivity's back route returns here, and
 * this screen's back route goes to SettingsActivity. Views are built only when Initialize.get()
 * has data; otherwise the user is switched to LaunchActivity.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LegalStuffActivity extends SlotsActivity {
	//region CONSTANTS ************************************************************************************************************************************************************************************************************************************************************************************

	private static final String TAG = "LegalStuffActivity";

	//endregion CONSTANTS *********************************************************************************************************************************************************************************************************************************************************************************

	//region LIFE CYCLE ***********************************************************************************************************************************************************************************************************************************************************************************

	@Override
	public void onBackPressed() {
		//go back to Settings
		switchActivity(SettingsActivity.class);
	}

	/**
	 * This View-taking form lets a click handler reuse the back route to Settings.
	 */
	public void onBackPressed(final View view) {
		onBackPressed();
	}

	@Override
	public void logPageView() {
		// Send a screen view.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName("LegalStuffActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}


	/**
	 * Reads Initialize data straight away, so it must run only after onCreate has checked that
	 * Initialize.get() is not null.
	 */
	public void afterCreate() {

		ImageView background = (ImageView) findViewById(R.id.legal_background);
		// The image comes from the bar background entry, is run through getImageUrl, and is then
		// handed to ImageLoader to fill the view.
		String barBackgroundUrl = Initialize.get().getData().getBackgroundImages().getBar_background();// background uses the bars' bg
		String barBackgroundImageUrl = getImageUrl(barBackgroundUrl);
		ImageLoader.create(getApplicationContext()).getItemByUrl(barBackgroundImageUrl).getImage(background);

		// fit
		final View mainHolder = findViewById(R.id.main_holder);
		// Fitting is queued with post so it runs after the holder has been attached and measured,
		// when the container's size is known.
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});

		// buttons
		// rules
		IOUtils.setPressableTintState(this, findViewById(R.id.legal_sweepstakes_button_background), new Runnable() {
			@Override
			public void run() {
				openRules(null);
			}
		});
		// terms
		IOUtils.setPressableTintState(this, findViewById(R.id.legal_terms_button_background), new Runnable() {
			@Override
			public void run() {
				openTerms(null);
			}
		});
		// privacy
		IOUtils.setPressableTintState(this, findViewById(R.id.legal_privacy_button_background), new Runnable() {
			@Override
			public void run() {
				openPrivacy(null);
			}
		});
		// eula
		IOUtils.setPressableTintState(this, findViewById(R.id.legal_eula_button_background), new Runnable() {
			@Override
			public void run() {
				openEULA(null);
			}
		});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_stuff);

		// afterCreate dereferences Initialize.get() without a check, so it is reached only when
		// data is present.
		if (Initialize.get() == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	//endregion LIFE CYCLE ********************************************************************************************************************************************************************************************************************************************************************************

	//region SUPPORTING CLASSES ***************************************************************************************************************************************************************************************************************************************************************************

	public void openRules(View button) {
		// The open methods differ only in the LegalSection they pass. LegalWebviewActivity maps
		// that value to a Messages address, so adding a document means adding a LegalSection value
		// and its case in that switch.
		switchActivity(LegalWebviewActivity.class, LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.RULES);
	}

	public void openTerms(View button) {
		switchActivity(LegalWebviewActivity.class, LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.TERMS);
	}

	public void openPrivacy(View button) {
		switchActivity(LegalWebviewActivity.class, LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.PRIVACY);
	}

	public void openEULA(View button) {
		switchActivity(LegalWebviewActivity.class, LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.EULA);
	}

	//endregion SUPPORTING CLASSES ************************************************************************************************************************************************************************************************************************************************************************
}
