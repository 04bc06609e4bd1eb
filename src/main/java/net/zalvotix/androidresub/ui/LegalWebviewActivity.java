/*
 * Displays one legal document in a WebView, chosen by the LegalSection the caller put in the
 * Intent under BUNDLE_KEY_LEGAL_SECTION. afterCreate reads the document addresses from the
 * Messages object in the Initialize data and loads the one matching that section. Back returns to
 * LegalStuffActivity. Views are built only when Initialize.get() holds data; otherwise the user is
 * sent to LaunchActivity.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.Messages;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LegalWebviewActivity extends SlotsActivity {
	//region CONSTANTS ************************************************************************************************************************************************************************************************************************************************************************************

	private static final String TAG = "LegalWebviewActivity";

	/**
	 * Intent extra key carrying a LegalSection; the value must be present when afterCreate runs
	 * its switch.
	 */
	public static final String BUNDLE_KEY_LEGAL_SECTION = "BUNDLE_KEY_LEGAL_SECTION";

	//endregion CONSTANTS *********************************************************************************************************************************************************************************************************************************************************************************

	//region LIFE CYCLE ***********************************************************************************************************************************************************************************************************************************************************************************

	@Override
	public void onBackPressed() {
		//go back to legal stuff
		switchActivity(LegalStuffActivity.class);
	}

	/**
	 * This View-taking form lets a click handler reuse the back route to the legal hub.
	 */
	public void onBackPressed(final View view) {
		onBackPressed();
	}

	@Override
	public void logPageView() {
		// Send a screen view.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName("LegalWebviewActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_webview);

		// afterCreate reads Messages from Initialize data, so it runs only when that data exists.
		if (Initialize.get() == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	public void afterCreate() {
		// fit
		final View mainHolder = findViewById(R.id.main_holder);
		// Fitting is queued with post so it runs after the holder has been attached and measured.
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});

		// choose url from initialize data
		Messages messages = Initialize.get().getData().getMessages();

		// init web view
		WebView legalWebView = (WebView) findViewById(R.id.legal_web_view);
		// Wide viewport plus overview mode render the page at its full layout width, zoomed out to
		// fit the screen.
		legalWebView.getSettings().setLoadWithOverviewMode(true);
		legalWebView.getSettings().setUseWideViewPort(true);
		legalWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		// which legal?
		LegalSection legalSection = (LegalSection) getIntent().getSerializableExtra(BUNDLE_KEY_LEGAL_SECTION);
		// A Java switch on an enum calls ordinal() on it, so a missing extra (null) throws
		// NullPointerException here. Callers must always pass a section, as every open method in
		// LegalStuffActivity does.
		switch (legalSection) {
			case RULES:
				// Each case loads the Messages address of the same name; for example, TERMS loads
				// getTermsURL().
				legalWebView.loadUrl(messages.getRulesURL());
				break;
			case TERMS:
				legalWebView.loadUrl(messages.getTermsURL());
				break;
			case PRIVACY:
				legalWebView.loadUrl(messages.getPrivacyURL());
				break;
			case EULA:
				legalWebView.loadUrl(messages.getEulaURL());
				break;
			default:
				break;
		}
	}

	//endregion LIFE CYCLE ********************************************************************************************************************************************************************************************************************************************************************************

	//region SUPPORTING CLASSES ***************************************************************************************************************************************************************************************************************************************************************************

	//region TYPES ****************************************************************************************************************************************************************************************************************************************************************************

	public enum LegalSection implements Serializable {
		RULES,
		TERMS,
		PRIVACY,
		EULA
	}

	//endregion TYPES *************************************************************************************************************************************************************************************************************************************************************************


	//endregion SUPPORTING CLASSES ************************************************************************************************************************************************************************************************************************************************************************
}
