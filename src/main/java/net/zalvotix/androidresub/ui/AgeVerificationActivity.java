/*
 * Verifies the user's age from a date picker before a prize claim continues. onCreate wires the
 * continue button to checkAge. checkAge runs once: it reads the first unclaimed prize on a worker
 * thread, then, back on the UI thread, parses the chosen date and sends users under 13 to
 * TooYoungActivity. Older users either have an instant prize paid by check claimed as tokens in
 * the background, followed by the completion panel, or move on to GetAddressActivity.
 * shareFacebook builds a share link for non-guest users and opens a chooser with it, and
 * returnToPaymentType goes back to payment selection.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mdimension.jchronic.Chronic;
import com.mdimension.jchronic.utils.Span;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.SubmitPrizeInfo;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * The activity dialog when the user's age must be verified.
 */
public class AgeVerificationActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "AgeVerificationActivity";

    /**
     * Request code sent with the share chooser so that the chooser's result can be identified when
     * it comes back.
     */
    private static final int SHARE_REQUEST_CODE = 18;

    /**
     * Set on the first checkAge call so that a second tap starts no second check. It is only ever
     * set to true here.
     */
    private boolean checkedAge = false;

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
        
        setContentView(R.layout.activity_age_verification);
        
        final View holder = findViewById(R.id.main_holder);
		// Posting defers the resize until the holder has been laid out, so its container size is
		// known.
		holder.post(new Runnable() {
			
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
		
		// Without initialize data the background cannot be resolved, so the user is sent to
		// LaunchActivity before any listener is wired.
		if(Initialize.get() == null) {
			switchActivity(LaunchActivity.class);
            return;
		}
		
		findViewById(R.id.age_verification_continue_button_holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null because checkAge never reads its view argument.
				checkAge(null);
			}
		});
        
        // Apply background image.
        ImageView barBackgroundView = (ImageView) findViewById(R.id.age_verify_background);
        // The background name comes from initialize data and is resolved to a URL through
        // SlotsActivity.getImageUrl before it is loaded into the view.
        String bar_background = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader imageLoader = ImageLoader.create(getApplicationContext());
        imageLoader.getItemByUrl(SlotsActivity.getImageUrl(bar_background)).getImage(barBackgroundView);
	}
	
	/**
	 * Returns to payment type choice, forwarding the return activity and game ID, and adding the
	 * scratch card flag when shouldShowScratchCardBoard holds.
	 */
	public void returnToPaymentType(View v) {
        if (shouldShowScratchCardBoard()) {
            switchActivity(PrizePaymentTypeActivity.class,
                    RETURN_ACTIVITY, returnActivity,
                    "_game_id_", gameId,
                    "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(PrizePaymentTypeActivity.class,
                    RETURN_ACTIVITY, returnActivity,
                    "_game_id_", gameId);
        }
	}
	
	public void checkAge(View v) {
		// The checkedAge guard and the removed button listener together make the check run at most
		// once per activity instance. The button label shows a loading text meanwhile.
		if(!checkedAge) {
			checkedAge = true;
			
			View button = findViewById(R.id.age_verification_continue_button_holder);
			button.setOnClickListener(null);
			
			TextView buttontxt = (TextView)findViewById(R.id.age_verification_continue_button);
			buttontxt.setText(R.string.age_verification_loading);
			
			DatePicker dp = (DatePicker)findViewById(R.id.age_verification_birthdatedw);
			// DatePicker months are zero-based, hence the +1. For example, month 0 and day 7 give
			// "01/07/" followed by the year, which is the month/day/year text Chronic parses
			// below.
			int m = dp.getMonth() + 1;
			int d = dp.getDayOfMonth();
			int y = dp.getYear();
			
			final String birthDateString = String.format("%02d", m) + "/" + String.format("%02d", d) + "/" + y;
			final String paymentType = getIntent().getStringExtra("PAYMENTTYPE");

			// The user holder is read off the UI thread, and the first unclaimed prize is taken as
			// the one being claimed. The rest runs on the UI thread because it touches views and
			// switches activities.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					final User.UnclaimedPrize prize = ZalvoTixApplication.APP.provideUserHolder().getOrDefault().getUnclaimedPrizes().get(0);
					
					AgeVerificationActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Span parsedDate = Chronic.parse("" + birthDateString);

								// Chronic returns a span. The time and zone of its end calendar
								// become a Joda DateTime, and only its local date is kept for the
								// age check.
								DateTime date = new DateTime(parsedDate.getEndCalendar().getTimeInMillis(), DateTimeZone.forID(parsedDate.getEndCalendar().getTimeZone().getID()));

								LocalDate birthDate = date.toLocalDate();
								LocalDate now = new LocalDate();
								
								// yearsBetween counts whole years only, so a birth date twelve
								// years and eleven months back gives 12 and is treated as under
								// 13.
								Years age = Years.yearsBetween(birthDate, now);
								
								if(age.getYears() < 13) {
									switchActivity(TooYoungActivity.class, "_game_id_", gameId);
								}
								else {
									// An instant prize paid by check is claimed directly as
									// tokens, with no address step. Every other case goes on to
									// collect an address.
									if(paymentType.equals("CHECK") && prize.type.equals("INSTANT")) {
										new AsyncTask<Object, Void, Void>() {

											@Override
											protected Void doInBackground(Object... params) {
												String[] details = new String[] {
														"",
														"",
														"",
														"",
														"",
														"",
														""
												};
												// Runs on the AsyncTask background thread and passes
												// an array of seven empty detail entries along with
												// the prize ID.
												SubmitPrizeInfo info = SubmitPrizeInfo.claimPrize(AgeVerificationActivity.this, prize.prizeId, "TOKENS", details);
												
												if(info != null) {
													// For an instant-win game, the returned user, with
													// its next drawing entries set to 0, replaces the
													// held user. A null result or null user leaves the
													// holder unchanged.
													if(Initialize.isIWGameById(Initialize.get(), gameId)) {
														if(info.getUser() != null) {
															info.getUser().setNextDrawingEntries(0L);
															ZalvoTixApplication.APP.provideUserHolder().set(info.getUser());
														}
													}
												}
												return null;
											}
				
											@Override
											protected void onPostExecute(Void aVoid) {
												// Runs on the UI thread once the claim call returns,
												// whether or not it produced data.
												showFacebookCompletion();
											}
										}.execute();
                            } else if (shouldShowScratchCardBoard()) {
										switchActivity(GetAddressActivity.class, "PAYMENTTYPE", paymentType, RETURN_ACTIVITY, returnActivity, "_game_id_", gameId,
												"SHOW_SCRATCH_CARD_BOARD", true);
                            } else {
										switchActivity(GetAddressActivity.class, "PAYMENTTYPE", paymentType, RETURN_ACTIVITY, returnActivity, "_game_id_", gameId);
									}
								}
							}
							catch (Exception e) {
								// Any exception thrown in this block, from date parsing through
								// navigation, is printed and also logged under TAG.
								e.printStackTrace();
								
								IOUtils.log(TAG, "Error parsing birthdate", e);
							}
						}
					});
				}
			});
			t.start();
		}
	}
	
	/**
	 * Leaves the completion panel for the lobby, carrying the scratch card flag when it applies.
	 */
	public void endFacebookShare(View v) {
        if (shouldShowScratchCardBoard()) {
            switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(LobbyActivity.class);
        }
	}
	
	/**
	 * Reports the share click with the share image ID first. A deep link is then built only when
	 * initialize data holds a user who is not a guest; a guest or missing user reaches the empty
	 * branch and nothing more happens.
	 */
	public void shareFacebook(View v) {
		// Push the share event
		ZalvoTixApplication.sendActionToService(new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE", Initialize.get().getData().getGraphicById("facebook_share_win_image")));
		
		final String cashShareText = InitializeUtil.getCashShareText();
		Optional.of(Initialize.get())
				.map(Root::getUser)
				.map(User::isGuest)
				.filter(isGuest -> !isGuest)
				.ifPresentOrElse(isGuest -> {
									 FirebaseDynamicLinksController controller = new FirebaseDynamicLinksController(DataModule.provideRepo().userId());
									 // The controller hands its share Intent to the private
									 // overload below as a callback.
									 controller.createFirebaseDeepLink(cashShareText, this::startActivityForResult);
								 },
								 () -> {});
	}
	
	/**
	 * Wraps the share Intent in a chooser titled "Share via" and starts it with
	 * SHARE_REQUEST_CODE. A null intent starts nothing.
	 */
	private void startActivityForResult(Intent intent) {
		if (intent == null) return;
		startActivityForResult(Intent.createChooser(intent, "Share via"), SHARE_REQUEST_CODE);
	}
}
