/*
 * Shows a titled web page inside the app. The caller puts the title and the address into the
 * launching Intent under the two bundle keys, and afterCreate reads them to fill the title view
 * and load the WebView. onCreate builds the page only when Initialize.get() already holds data;
 * otherwise it sends the user to LaunchActivity. Back navigation, whether from the system or from
 * a View click, always returns to LobbyActivity.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

public class HotSpotWebViewActivity extends SlotsActivity {
	//region CONSTANTS ************************************************************************************************************************************************************************************************************************************************************************************

	private static final String TAG = "HotSpotWebViewActivity";

	/**
	 * Intent extra key for the text shown in the title view.
	 */
	public static final String BUNDLE_KEY_HOTSPOT_TITLE = "BUNDLE_KEY_HOTSPOT_TITLE";

	/**
	 * Intent extra key for the address loaded into the WebView.
	 */
	public static final String BUNDLE_KEY_HOTSPOT_URL = "BUNDLE_KEY_HOTSPOT_URL";

	//endregion CONSTANTS *********************************************************************************************************************************************************************************************************************************************************************************

	//region LIFE CYCLE ***********************************************************************************************************************************************************************************************************************************************************************************

	@Override
	public void onBackPressed() {
		switchActivity(LobbyActivity.class);
	}

	/**
	 * This View-taking form lets a click handler reuse the same back route to the lobby.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void logPageView() {
		// Send a screen view.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName("HotSpotWebViewActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotspot_webview);

		// With no initialization data, the activity leaves its views unbuilt and hands over to the
		// launch screen instead.
		if (Initialize.get() == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	public void afterCreate() {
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

		// init web view
		WebView hotspotWebView = (WebView) findViewById(R.id.hotspot_web_view);
		// Wide viewport plus overview mode render the page at its full layout width, zoomed out to
		// fit the screen.
		hotspotWebView.getSettings().setLoadWithOverviewMode(true);
		hotspotWebView.getSettings().setUseWideViewPort(true);
		hotspotWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		// set the title
		AutoResizeTextView hotspotTitle = (AutoResizeTextView) findViewById(R.id.hotspot_title);
		hotspotTitle.setText(getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_TITLE));

		// load url from bundle
		String webViewURL = getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_URL);
		hotspotWebView.loadUrl(webViewURL);
	}

	//endregion LIFE CYCLE ********************************************************************************************************************************************************************************************************************************************************************************
}
