/*
 * Shows the celebration screen for a newly won prize before the claim flow continues. onCreate
 * sends the user straight to the lobby when the scratch card or force flag is set, to
 * LaunchActivity when there is no initialize data, and otherwise calls afterCreate. afterCreate
 * picks the last unviewed unclaimed prize, labels its value in coins or dollars and plays a
 * fireworks sound. While the screen is resumed, a self-rescheduling Runnable drops animated
 * confetti around the claim button every 50 ms; onPause stops it and onStop releases the sound.
 * goToPayment moves on to payment type selection.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class ClaimPrizeActivity extends BaseClaimPrizeActivity {

	/**
	 * Intent extra that, when true, makes onCreate go straight to the lobby without showing the
	 * prize.
	 */
	public static final String FORCE_BACK_TO_LOBBY_FLAG = "FORCE_BACK_TO_LOBBY_FLAG";

	private static final String TAG = "ClaimPrizeActivity";

	/**
	 * Created in afterCreate, then released and cleared in onStop. It stays null if afterCreate
	 * never reaches it.
	 */
	MediaPlayer fireworksMusicPlayer;
	/**
	 * Built as the activity is constructed, so it posts to the looper of the thread that creates
	 * the activity.
	 */
	private Handler handler = new Handler();

	private Runnable confettiAnimation = new Runnable() {
        ClaimPrizeActivity activity;
        // Stores the activity in the anonymous Runnable's field and returns the Runnable itself,
        // so it can be chained in the field initializer.
        public Runnable init(ClaimPrizeActivity activity) { this.activity = activity; return this; }

		@Override
		public void run() {
            RelativeLayout animationFrame = (RelativeLayout) activity.findViewById(R.id.claim_prize_animation_frame);

			// Math.random() * 10 truncates to a value from 0 to 9, so this picks one of
			// winner_confetti1 to winner_confetti10 by resource name.
			int randomConfetti = (int)(Math.random() * 10.0) + 1;
			int drawableId = getResources().getIdentifier("winner_confetti" + randomConfetti, "drawable", activity.getPackageName());

			ImageView confetti = new ImageView(activity);
			ImageLoader imageLoader = ImageLoader.create(getApplicationContext());
			imageLoader.getItemByUrlResourceId(drawableId).getImage(confetti);

			DisplayMetrics metrics = DisplayUtils.getMetrics(activity);

			// Each piece is a square one fifth of the screen width wide, for example 216 px on a
			// 1080 px wide screen.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels / 5, metrics.widthPixels / 5);
			confetti.setLayoutParams(params);

            int[] visibleButtonLocation = new int[2];
            LinearLayout visibleButton = (LinearLayout)activity.findViewById(R.id.claim_prize_button);
			visibleButton.getLocationInWindow(visibleButtonLocation);

			// A 32 dp margin kept between the confetti paths and each side of the button.
			int padding = SlotsActivity.getPixelsInDPs(32.0f, ClaimPrizeActivity.this);

			// Retries random start positions until neither the start x nor the end x, each widened
			// by padding, overlaps the button's horizontal span. Only x is tested, not y.
			while(true) {
				int initialX = (int)(Math.random() * metrics.widthPixels);
				// Adds a random sideways drift of less than 20 dp in either direction.
				int goalX = initialX + SlotsActivity.getPixelsInDPs((int)(Math.random() * 40.0 - 20.0), ClaimPrizeActivity.this);

				// Check if the confetti will intersect the button.
                boolean collidesWithButton =  (initialX + padding > visibleButtonLocation[0] && initialX - padding < visibleButtonLocation[0] + visibleButton.getWidth())
						|| (goalX + padding > visibleButtonLocation[0] && goalX - padding < visibleButtonLocation[0] + visibleButton.getWidth());

				if(!collidesWithButton) {
					// We'll start this animation off-screen at the top.
					params.setMargins(0, -metrics.widthPixels / 5, 0, 0);
					confetti.setLayoutParams(params);

					animationFrame.addView(confetti);

					ObjectAnimator translateWidth = ObjectAnimator.ofFloat(confetti, View.TRANSLATION_X, initialX, goalX);
					// The piece falls from 80 dp above its starting point to the value
					// getPixelsInDPs returns for the screen height in pixels.
					ObjectAnimator translateHeight = ObjectAnimator.ofFloat(confetti, View.TRANSLATION_Y, 
							SlotsActivity.getPixelsInDPs(-80.0f, ClaimPrizeActivity.this),
							SlotsActivity.getPixelsInDPs((int)(metrics.heightPixels), ClaimPrizeActivity.this));

					// The final tilt is random, between -45 and 45 degrees.
					ObjectAnimator rotation = ObjectAnimator.ofFloat(confetti, View.ROTATION, 0.0f, (float)(Math.random() * 90.0) - 45.0f);

					AnimatorSet set = new AnimatorSet();
					// Each fall lasts between 2 and 5 seconds.
					set.setDuration((long)(Math.random() * 3000.0 + 2000.0));
					set.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}

						@Override
						public void onAnimationRepeat(Animator animation) {}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Removing the view when its fall ends keeps finished confetti from
							// piling up in the frame.
							animationFrame.removeView(confetti);
						}

						@Override
						public void onAnimationCancel(Animator animation) {}
					});
					set.playTogether(translateWidth, translateHeight, rotation);
					set.start();
					break;
				}
			}
			

			// Reschedules itself every 50 ms until the activity is finishing. onPause also removes
			// any pending run.
			if(!isFinishing()) {
				handler.postDelayed(this, 50);
			}
		}
	}.init(this);

	/**
	 * Reports a screen view to the app tracker, using TAG as the screen name.
	 */
	@Override
	public void logPageView() {
		// Get tracker.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
				ZalvoTixApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(TAG);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The scratch card flag skips the prize screen entirely and forwards the flag to the
        // lobby.
        if (getIntent().getBooleanExtra("SHOW_SCRATCH_CARD_BOARD", false)) {
            switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
            return;
        }

		if (getIntent().getBooleanExtra(FORCE_BACK_TO_LOBBY_FLAG, false)) {
			switchActivity(LobbyActivity.class);
        } else {
			setContentView(R.layout.activity_claim_prize);

			// afterCreate reads client settings from initialize data, so it runs only when that
			// data exists.
			if(Initialize.get() == null) {
				switchActivity(LaunchActivity.class);
			} else {
				afterCreate();
			}
		}
	}

	public void afterCreate() {
		// Go back to the lobby if we don't have any prizes to display.
		User user = ZalvoTixApplication.APP.provideUserHolder().getOrDefault();
		if(user.getUnclaimedPrizes().isEmpty()) {
            switchActivity(LobbyActivity.class);
			return;
		}

		User.UnclaimedPrize prizeToUse = null;

		// Find the last prize that has not already been viewed.
		for(User.UnclaimedPrize prize : user.getUnclaimedPrizes()) {
			// The loop never stops early, so when several prizes are unviewed, the last one in
			// list order is used.
			if(prize.viewed == false) {
				prizeToUse = prize;
			}
		}

		if(prizeToUse == null) {
			// We didn't find an unviewed prize - go to the lobby.
            switchActivity(LobbyActivity.class);
			return;
		}

		TextView prizeValueLabel = (TextView)findViewById(R.id.prize_amount_label);
		// Coins are shown for an instant prize when instant wins are coin based, and for any prize
		// when payouts are tokens only. Every other case shows the cash value.
		if ((prizeToUse.type.equals("INSTANT") && Initialize.get().getData().getClientSettings().isCoinBasedInstantWin()) || Initialize.get().getData().getClientSettings().isTokensOnlyPayout()) {
			// The prize is coin-denominated.
			String numberFormatted = NumberUtils.commaSeparatedNumber(prizeToUse.tokenValue);
			prizeValueLabel.setText(numberFormatted + " Coins");
		}
		else {
			// The prize is cash-denominated.
			String numberFormatted = NumberUtils.commaSeparatedNumberWithDecimal(prizeToUse.cashValue);
			prizeValueLabel.setText("$" + numberFormatted);
		}

		final View holder = findViewById(R.id.claim_prize_animation_frame);
		// Posting defers the resize until the frame has been laid out, so its container size is
		// known.
		holder.post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});

		// Fireworks sound for flair!
		fireworksMusicPlayer = MediaPlayer.create(this, R.raw.fireworks);
		fireworksMusicPlayer.setLooping(false);
		fireworksMusicPlayer.setVolume(0.5f, 0.5f);
		// MediaPlayer.create returns an already prepared player, which is why start is also called
		// directly below. The listener starts playback if it does fire.
		fireworksMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		fireworksMusicPlayer.start();
	}

	@Override
	public void onBackPressed() {
        // Pressing 'back' sends us back to the lobby.
		switchActivity(LobbyActivity.class);
	}

	@Override
	protected void onStop() {
		// Releases the player once the screen is no longer visible. The null check covers runs
		// where afterCreate never created a player.
		if(fireworksMusicPlayer != null) {
			fireworksMusicPlayer.release();
			fireworksMusicPlayer = null;
		}

		super.onStop();
	}

	/**
	 * Continues to payment type selection, forwarding where the flow began and the game ID.
	 */
	public void goToPayment(View unused) {
		switchActivity(PrizePaymentTypeActivity.class, RETURN_ACTIVITY, returnActivity, "_game_id_", gameId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Confetti starts 250 ms after the screen resumes, and onPause removes pending runs so
		// that none fire while the screen is paused.
		handler.postDelayed(confettiAnimation, 250);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(confettiAnimation);

		super.onPause();
	}
}
