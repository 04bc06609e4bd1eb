/*
 * Runs a paged tutorial whose pages come from Initialize data. Each entry of getHiwImages is an
 * array holding an image path at position 0 and a title at position 1. afterCreate builds one dot
 * per page in pagingDotsHolder, with spacer views between dots, and the shared index field picks
 * the current page. previous and next dim the old dot, clamp index and call update, which
 * highlights the new dot, shows the page's title and image, and hides the arrow at either end.
 * onResume also calls update, so the current page is redrawn whenever the screen returns. The back
 * route depends on the Senders value the caller stored under BUNDLE_KEY_SENDER.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

public class HowItWorksActivity extends SlotsActivity {
	//region CONSTANTS ************************************************************************************************************************************************************************************************************************************************************************************

	private static final String TAG = "HowItWorksActivity";

	/**
	 * Intent extra key for the Senders value that tells which screen opened the tutorial.
	 */
	public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";

	//endregion CONSTANTS *********************************************************************************************************************************************************************************************************************************************************************************

	//region FIELDS ***************************************************************************************************************************************************************************************************************************************************************************************

	int index = 0;

	/**
	 * Children alternate dot, spacer, dot, so the dot for page i sits at child 2*i.
	 */
	private LinearLayout pagingDotsHolder;

	//endregion FIELDS ************************************************************************************************************************************************************************************************************************************************************************************

	//region LIFE CYCLE ***********************************************************************************************************************************************************************************************************************************************************************************

	@Override
	public void onBackPressed() {
		//sender
		final Senders sender = (Senders) getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);
		// Senders has exactly three values and all three are tested here, so any non-null sender
		// returns to the lobby and only a missing extra falls through to Settings. The boolean
		// extra is true for MY_ENTRIES and MY_ACCOUNT and false for LOBBY.
		if (sender != null && (sender.equals(Senders.MY_ENTRIES) || sender.equals(Senders.MY_ACCOUNT) || sender.equals(Senders.LOBBY))) {
			//go back to the convenient entry screen according to the sender
			switchActivity(LobbyActivity.class,
					"IS_NEED_SHOWMY_ENTIRES_SCREEN",//entries screen is needed unless sender is lobby
					!sender.equals(Senders.LOBBY));
		} else {
			//go back to settings
			switchActivity(SettingsActivity.class);
		}
	}

	@Override
	public void logPageView() {
		// Send a screen view.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName("HowItWorksActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void onBackPressed(final View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_it_works);
		InstrumentedUtil.trackAnalytics("HowItWorks_View");
		// afterCreate and update read Initialize data directly, so without it the views stay
		// unbuilt and the launch screen takes over.
		if (Initialize.get() == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	public void afterCreate() {
		// fit
		final View mainHolder = findViewById(R.id.main_holder);
		// Fitting is queued with post so it runs once the holder has been attached and measured.
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});

		// background
		ImageView background = (ImageView) findViewById(R.id.how_it_works_background);
		String barBackgroundUrl = Initialize.get().getData().getBackgroundImages().getBar_background();// background uses the bars' bg
		String barBackgroundImageUrl = getImageUrl(barBackgroundUrl);
		ImageLoader.create(getApplicationContext()).getItemByUrl(barBackgroundImageUrl).getImage(background);

		// set dots count, then update
		pagingDotsHolder = (LinearLayout) findViewById(R.id.hiw_paging_dots_holder);

		// add dot icons
		float shapeNumber = Initialize.get().getData().getHiwImages().size();
		// The loop runs once per page. Each dot and spacer gets width 0 and a weight, so the
		// LinearLayout splits its width by weight. With 3 pages a dot weighs 1/(2+3) = 0.2 and a
		// spacer 1/(20+3) ≈ 0.043, so spacers stay much narrower than dots.
		for (int i = 0; i < shapeNumber; i++) {
			final ImageView dot = new ImageView(this);
			ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage(dot);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			// The dot is added before its LayoutParams are edited, because a new view only
			// receives LinearLayout params when the holder adds it.
			pagingDotsHolder.addView(dot);
			// adjust weight
			((LinearLayout.LayoutParams) dot.getLayoutParams()).weight = 1f / (2f + shapeNumber);
			((LinearLayout.LayoutParams) dot.getLayoutParams()).width = 0;
			((LinearLayout.LayoutParams) dot.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
			// add spacing between dots
			if (i < Initialize.get().getData().getHiwImages().size() - 1) {
				// A spacer follows every dot except the last, so 3 pages give 5 children: dot,
				// spacer, dot, spacer, dot.
				View view = new View(this);
				pagingDotsHolder.addView(view);
				// adjust weight
				((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1f / (20f + shapeNumber);
				((LinearLayout.LayoutParams) view.getLayoutParams()).width = 0;
				((LinearLayout.LayoutParams) view.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	@Override
	protected void onStop() {
		// isFinishing separates closing the tutorial from merely being hidden, so the exit event
		// is counted only when the activity is going away.
		if (this.isFinishing()) {
			InstrumentedUtil.trackAnalytics("HowItWorks_X");
		}
		super.onStop();
	}

	void update() {
		// highlight the current dot
		int idx = index * 2;
		ImageView indexDot = (ImageView) pagingDotsHolder.getChildAt(idx);
		ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_active).getImage(indexDot);

		// set title
		AutoResizeTextView title = (AutoResizeTextView) findViewById(R.id.hiw_title);
		if (title != null) {
			// Title and image are set only when at least one page exists, since get(index) would
			// fail on an empty list.
			if (Initialize.get().getData().getHiwImages().size() != 0) {
				title.setText(Initialize.get().getData().getHiwImages().get(index)[1]);
			}
		}
		// set image
		if (Initialize.get().getData().getHiwImages().size() != 0) {
			ImageView imageView = (ImageView) findViewById(R.id.hiw_image);
			ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(Initialize.get().getData().getHiwImages().get(index)[0])).getImage(imageView);
		}

		// be sure to revive the buttons
		findViewById(R.id.hiw_previous).setVisibility(View.VISIBLE);
		findViewById(R.id.hiw_next).setVisibility(View.VISIBLE);
		// hide nav where appropriate
		if (index <= 0) {
			findViewById(R.id.hiw_previous).setVisibility(View.INVISIBLE);
		}
		if (index >= Initialize.get().getData().getHiwImages().size() - 1) {
			findViewById(R.id.hiw_next).setVisibility(View.INVISIBLE);
		}
	}

	//endregion LIFE CYCLE ********************************************************************************************************************************************************************************************************************************************************************************

	//region SUPPORTING CLASSES ***************************************************************************************************************************************************************************************************************************************************************************

	public void previous(View button) {
		// The current dot is dimmed before index moves, because update only lights the new dot and
		// never clears the old one.
		int idx = index * 2;
		ImageView indexDot = (ImageView) pagingDotsHolder.getChildAt(idx);
		ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage(indexDot);
		// Clamped at 0, so another tap on the first page stays there.
		index = Math.max(index - 1, 0);
		update();
	}

	public void next(View button) {
		int idx = index * 2;
		ImageView indexDot = (ImageView) pagingDotsHolder.getChildAt(idx);
		ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage(indexDot);
		// Clamped at the last page; with 3 pages, index stops at 2.
		index = Math.min(index + 1, Initialize.get().getData().getHiwImages().size() - 1);
		update();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.how_it_works, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Screens that can open the tutorial. The value travels in the Intent and is read back in
	 * onBackPressed to choose the return screen.
	 */
	public enum Senders implements Serializable {
		MY_ENTRIES,
		LOBBY,
		MY_ACCOUNT
	}

	//endregion SUPPORTING CLASSES ************************************************************************************************************************************************************************************************************************************************************************
}
