/*
 * Lets the user take an unclaimed prize either as coins (tokens), claimed at once through a
 * background server call, or as cash, which hands off to AgeVerificationActivity with PAYMENTTYPE
 * set. onCreate wires the click listeners and, once initialization data exists, afterCreate picks
 * the prize and fills in images, amounts, the drawing date and the days remaining. The
 * chosenPaymentMethod flag is shared by both choice paths and by the async callbacks: it is set
 * when a choice starts and is cleared only when a claim returns null or the confirmation dialog is
 * cancelled. A successful coin claim calls showFacebookCompletion, and shareFacebook later builds
 * a share link for non-guest users.
 */
package net.zalvotix.androidresub.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Optional;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.safedk.android.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class PrizePaymentTypeActivity extends BaseClaimPrizeActivity implements View.OnClickListener {
    public static PrizePaymentTypeActivity In = new PrizePaymentTypeActivity();

	private static final String TAG = "PrizePaymentTypeActivity";
	private static final int SHARE_REQUEST_CODE = 18;
	/**
	 * The prize being claimed, chosen in afterCreate; the text setup and both claim paths read it,
	 * so they rely on afterCreate having run.
	 */
	User.UnclaimedPrize prize;
	/**
	 * Guards against a second submission: it is true from the moment a choice starts until a claim
	 * fails or the dialog is cancelled.
	 */
	private boolean chosenPaymentMethod = false;

	public void afterCreate() {
		ImageView paymentBackground = (ImageView)findViewById(R.id.payment_type_background);
		String background = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(background)).getImage(paymentBackground);

		User user = ZalvoTixApplication.APP.provideUserHolder().getOrDefault();
		// With no unclaimed prizes there is nothing to choose, so the user goes back to the lobby
		// before get(0) below could fail on an empty list.
		if(user.getUnclaimedPrizes().isEmpty()) {
			switchActivity(LobbyActivity.class);
			return;
		}	
		// Starts from the first prize, and the loop then replaces it with each unviewed prize in
		// turn, so the last unviewed one wins; for [viewed A, unviewed B, unviewed C] the prize
		// ends as C, and if all are viewed it stays A.
		prize = user.getUnclaimedPrizes().get(0);
		for(User.UnclaimedPrize tprize : user.getUnclaimedPrizes()) {
			if(!tprize.viewed) {
				prize = tprize;
			}
		}
		
		String id = "pr_paypal";
		// The left tile gets the cash-payout graphic and the right tile the coin graphic; the
		// token value is shown with comma grouping and the cash value goes through a
		// string-resource format.
		ImageLoader.create(getApplicationContext()).getItemById(Initialize.get().getData().getGraphicById("winner_paypal_image"), id).getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("winner_paypal_image"))).getImage((ImageView) findViewById(R.id.prize_payment_left_image));
		((TextView)findViewById(R.id.payment_check_amount)).setText(NumberUtils.commaSeparatedNumber(prize.tokenValue));
		((TextView)findViewById(R.id.payment_paypal_amount)).setText(String.format(getString(R.string.payment_type_paypal_amount), prize.cashValue));
		
		id = "pr_coins_android";
		ImageLoader.create(getApplicationContext()).getItemById(Initialize.get().getData().getGraphicById("winner_coin_image_android"), id).getItemByUrl(getImageUrl(Initialize.get().getData().getGraphicById("winner_coin_image_android"))).getImage((ImageView) findViewById(R.id.prize_payment_right_image));
		
		// Under coin-based instant win or tokens-only payout, the cash tile and its separator are
		// hidden, so only the coin choice remains.
		if(Initialize.get().getData().getClientSettings().isCoinBasedInstantWin() || Initialize.get().getData().getClientSettings().isTokensOnlyPayout()) {
			findViewById(R.id.prize_payment_or_separator).setVisibility(View.GONE);
			findViewById(R.id.prize_payment_cash_redemption_paypal_tile).setVisibility(View.GONE);
		}

		// Locale.US fixes the day and month names in English whatever the device locale is.
		DateFormat formatter = new SimpleDateFormat("E MMM d, yyyy", Locale.US);
		AutoResizeTextView thankYouButton = (AutoResizeTextView) findViewById(R.id.payment_date_label);
		if(thankYouButton != null) {
            // drawingDate is treated as seconds and multiplied by the long literal 1000L to get
            // Date's milliseconds in long arithmetic; for example 1,000,000,000 s becomes
            // 1,000,000,000,000 ms.
            thankYouButton.setText(getString(R.string.prize_payment_drawing_date, formatter.format(new Date(prize.drawingDate * 1000L))) + "    Claim ID: " + prize.claimId);
		}
		thankYouButton = (AutoResizeTextView) findViewById(R.id.payment_deadline_label);
		if(thankYouButton != null) {
			// The singular "day" appears only for exactly 1, so 0 reads "0 days"; Html.fromHtml
			// turns the font tag into a yellow span.
			thankYouButton.setText(Html.fromHtml(String.format("You have <font color='yellow'>%d</font> %s remaining to claim your prize:", prize.daysRemaining, prize.daysRemaining == 1 ? "day" : "days")), TextView.BufferType.SPANNABLE);
		}
		
		final View holder = findViewById(R.id.main_holder);
		// Posted so that the fit runs after layout, when the holder has a measured size.
		holder.post(new Runnable() {
			
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_payment_type);
		findViewById(R.id.close_btn).setOnClickListener(this);
		findViewById(R.id.prize_payment_cash_redemption_paypal_tile).setOnClickListener(this);
		findViewById(R.id.choose_check_lt).setOnClickListener(this);
		
		// Without initialization data the screen cannot read images or settings, so it restarts at
		// LaunchActivity; the listeners above are attached either way.
		if(Initialize.get() == null)
            switchActivity(LaunchActivity.class);
        else
            afterCreate();
	}
	 
	@Override
	public void onBackPressed() {
		// Back returns to ClaimPrizeActivity and passes on either the scratch-card flag or the
		// force-back-to-lobby flag this activity was started with.
		if(getIntent().getBooleanExtra("SHOW_SCRATCH_CARD_BOARD", false)) {
			switchActivity(ClaimPrizeActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
		} else {
			switchActivity(ClaimPrizeActivity.class, "FORCE_BACK_TO_LOBBY_FLAG", getIntent().getBooleanExtra("FORCE_BACK_TO_LOBBY_FLAG", false));
		}
	}

	@Override
    public void logPageView() {
        ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker tracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	/**
	 * The flag is cleared on this path only when the claim fails, so repeated taps cannot submit the claim twice.
	 */
	private void chooseCheck() {
		if(!chosenPaymentMethod) {
			chosenPaymentMethod = true;
			showShareFacebook();
		}
	}
	
	/**
	 * Claims the prize as tokens off the UI thread and, when the result is non-null, shows the
	 * completion view on the UI thread.
	 */
	public void showShareFacebook()
	{        
            new AsyncTask<Object, Void, SubmitPrizeInfo>() {
    			@Override
    			protected SubmitPrizeInfo doInBackground(Object... arg0) {
    		    	String[] winningSymbols = new String[]{"", "", "", "", "", "", ""};
    		    	SubmitPrizeInfo info = SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", winningSymbols);
					// The user's next drawing entries are zeroed and the user is stored in the
					// shared holder only when a sweep is present and the response carries a user.
					if(info != null && ZalvoTixApplication.APP.provideUserHolder().isSweepPresent()) {
						if(info.getUser() != null) {
							info.getUser().setNextDrawingEntries(0);
							ZalvoTixApplication.APP.provideUserHolder().set(info.getUser());
						}
					}
                    return info;  //return `null` if you do not want to pass any result to the post execute method
    			}

    			@Override
    			protected void onPostExecute(SubmitPrizeInfo result) {
    				// Runs on the UI thread. When the claim returned null the flag is cleared so
    				// the user can choose again.
    				if(result == null) {
    					chosenPaymentMethod = false;
    					return;
    				}
    				showFacebookCompletion();
    			}

    		}.execute();
	}
	
	private void choosePaypal() {
		if(!chosenPaymentMethod) {
			chosenPaymentMethod = true;
			// Prizes other than INSTANT (exact match) or IWSWEEPS (case-insensitive) go straight
			// to age verification for cash, and the scratch-card flag is passed on when
			// shouldShowScratchCardBoard is true.
			if(!prize.type.equals("INSTANT") && !prize.type.equalsIgnoreCase("IWSWEEPS")) {
				if(shouldShowScratchCardBoard()) {
					switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL", "SHOW_SCRATCH_CARD_BOARD", true);
				} else {
					switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
				}
				return;
			} else {
				// Instant prizes get a dialog offering coins or cash; the message template has
				// each %@ replaced by the comma-grouped token value.
				new AlertDialog.Builder(this)
				.setTitle("Are you sure?")
				.setMessage(Initialize.get().getData().getMessages().getTakeCoinsWinMessage().replace("%@", NumberUtils.commaSeparatedNumber(prize.tokenValue)))
				.setPositiveButton("Take Coins", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
		    			// Runs the same token claim as showShareFacebook, with the same rule that
		    			// a null result clears the flag.
		    			new AsyncTask<Object, Void, SubmitPrizeInfo>() {
		        			@Override
		        			protected SubmitPrizeInfo doInBackground(Object... arg0) {
		        		    	String[] winningSymbols = new String[]{"", "", "", "", "", "", ""};
		        		    	SubmitPrizeInfo info = SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", winningSymbols);
								if(info != null && ZalvoTixApplication.APP.provideUserHolder().isSweepPresent()) {
									if(info.getUser() != null) {
										info.getUser().setNextDrawingEntries(0);
										ZalvoTixApplication.APP.provideUserHolder().set(info.getUser());
									}
								}
		                        return info;  //return `null` if you do not want to pass any result to the post execute method
		        			}

		        			@Override
		        			protected void onPostExecute(SubmitPrizeInfo result) {
		        				if(result == null) {
		        					chosenPaymentMethod = false;
		        					return;
		        				}
		        				showFacebookCompletion();
		        			}

		        		}.execute();

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog (back key or outside touch) clears the flag so the
						// user can choose again; pressing a button does not call this.
						chosenPaymentMethod = false;
					}
				}).setNeutralButton("Take Cash", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Taking cash follows the same age-verification routing as non-instant
						// prizes, and the flag stays set.
						if(shouldShowScratchCardBoard()) {
							switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL", "SHOW_SCRATCH_CARD_BOARD", true);
						} else {
							switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
						}
					}
				})
				.create().show();
			}
		}
	}
	
	public void endFacebookShare(View v) {
		returnToLobby(v);
	}
	
	public void shareFacebook(View v) {
		// The share click is reported to the service before the link is built.
		ZalvoTixApplication.sendActionToService(new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE", Initialize.get().getData().getGraphicById("facebook_share_win_image")));
		String cashShareText = InitializeUtil.getCashShareText();
		// A deep link is built and offered in a chooser only when the initialization root has a
		// user who is not a guest; otherwise nothing is shared, but the completion holder is
		// hidden in both cases.
		Optional.of(Initialize.get())
				.map(Root::getUser)
				.map(User::isGuest)
				.filter(isGuest -> !isGuest)
				.ifPresentOrElse(isGuest -> new FirebaseDynamicLinksController(DataModule.provideRepo().userId())
												.createFirebaseDeepLink(cashShareText,
																		(intent) -> startActivityForResultSafely(this, Intent.createChooser(intent, "Share via"), PrizePaymentTypeActivity.SHARE_REQUEST_CODE)),
								 () -> {});
		findViewById(R.id.completed_facebook_post_holder).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		// Any clicked view other than the two tiles, such as the close button, returns to the
		// lobby.
		switch(arg0.getId()) {
		case R.id.prize_payment_cash_redemption_paypal_tile:
			choosePaypal();
			break;
		case R.id.choose_check_lt:
			chooseCheck();
			break;
		default:
			returnToLobby(arg0);
		}
	}

	public static void startActivityForResultSafely(PrizePaymentTypeActivity prizePaymentTypeActivity, Intent intent, int requestCode){
		Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/PrizePaymentTypeActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		// A null intent is ignored, so no chooser is started.
		if(intent == null)return;
		prizePaymentTypeActivity.startActivityForResult(intent, requestCode);
	}
}
