/*
 * Shows the confirmation screen for a prize claim and submits the claim. onCreate sends the user
 * to LaunchActivity when Initialize data is missing, and otherwise calls afterCreate. afterCreate
 * picks the prize and fills in the summary from the PAYMENTTYPE and ADDRESS intent extras.
 * submitPrize reads those same extras again and claims the prize on a background thread. On
 * success it calls showFacebookCompletion, whose share and finish buttons lead through
 * shareFacebook or endFacebookShare to the lobby. Back navigation returns the extras to
 * GetAddressActivity so the address can be edited.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.safedk.android.utils.Logger;

import java.util.List;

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

public class ConfirmPaymentActivity extends BaseClaimPrizeActivity
{
	private User.UnclaimedPrize prize;
	private static final int SHARE_REQUEST_CODE = 18;
	private static final String TAG					= "ConfirmPaymentActivity";

	@Override
	public void logPageView() {
		// Reports a screen view named after TAG to the app's analytics tracker.
		Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
				ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void afterCreate()
	{
		final String paymentType = getIntent().getStringExtra("PAYMENTTYPE");

		if(Initialize.get() != null && Initialize.get().getUser() != null)
		{
			// The prize list is read from the user holder, not from Initialize, even though the
			// check above uses Initialize.
			final List<User.UnclaimedPrize> unclaimedPrizes = ZalvoTixApplication.APP.provideUserHolder().getOrDefault().getUnclaimedPrizes();

			if(unclaimedPrizes != null && unclaimedPrizes.size() > 0) //show the first prize by default
			{
				prize = unclaimedPrizes.get(0);

				// Every unviewed prize overwrites the choice, so the loop ends on the last prize
				// with viewed false. If every prize is viewed, index 0 stays selected.
				for(final User.UnclaimedPrize prize: unclaimedPrizes)
				{
					if(prize.viewed == false)
					{
						this.prize = prize; //find one w/ viewed == false;
					}
				}

				// At least six address entries are indexed below. For example, a prize with
				// cashValue 50 and PAYPAL gives "$50 via PayPal", then the entries in the order 0,
				// 1, then "2, 3 4", then 5. Any payment type other than PAYPAL is shown as
				// "Check".
				final String[] address = getIntent().getStringArrayExtra("ADDRESS");

				String msg = String.format("$%d via %s\n\n%s\n%s\n%s, %s %s\n\n%s",
				prize.cashValue,
				paymentType.equals("PAYPAL") ? "PayPal": "Check",
				address[0], address[1], address[2], address[3], address[4], address[5]);

				final AutoResizeTextView info = (AutoResizeTextView) findViewById(R.id.confirm_prize_info);

				if(info != null)
				{
					info.setText(msg);
				}
			}

			final View mainHolder = findViewById(R.id.main_holder);

			if(mainHolder != null)
			{
				// Posting defers the resize until the holder has been laid out and has real
				// dimensions.
				mainHolder.post(new Runnable()
				{
					@Override
					public void run()
					{
						LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
					}
				});
			}

			final View submitHolder = findViewById(R.id.confirm_payment_submit_button_holder);

			if(submitHolder != null)
			{
				submitHolder.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						submitPrize(null);
					}
				});
			}

			final ImageView backgroundView = (ImageView) findViewById(R.id.comfirm_payment_background);
			final String backgroundName = Initialize.get().getData().getBackgroundImages().getBar_background();

			if(backgroundView != null)
			{
				ImageLoader.create(getApplicationContext())
					.getItemByUrl(SlotsActivity.getImageUrl(backgroundName))
					.getImage(backgroundView);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_payment);

		if(Initialize.get() == null)
		{
			switchActivity(LaunchActivity.class);
		}
		else
		{
			afterCreate();
		}
	}

	/**
	 * Sends the payment type, address, return activity and game id back, so the address screen
	 * opens with the values already entered. The scratch-card flag is added only when
	 * shouldShowScratchCardBoard is true.
	 */
	public void returnToGetAddress(View view)
	{
		if(shouldShowScratchCardBoard())
		{
			switchActivity(GetAddressActivity.class,
			("PAYMENTTYPE"), getIntent().getStringExtra("PAYMENTTYPE"),
			("ADDRESS"), getIntent().getStringArrayExtra("ADDRESS"),
		  	(RETURN_ACTIVITY),      returnActivity,
			("_game_id_"), gameId,
			("SHOW_SCRATCH_CARD_BOARD"), true
			);
		}
		else
		{
			switchActivity(GetAddressActivity.class,
			("PAYMENTTYPE"), getIntent().getStringExtra("PAYMENTTYPE"),
			("ADDRESS"), getIntent().getStringArrayExtra("ADDRESS"),
		  	(RETURN_ACTIVITY),      returnActivity,
			("_game_id_"), gameId
			);
		}


	}

	@Override
	public void onBackPressed()
	{
		returnToGetAddress(null);
	}

	public void submitPrize(View view)
	{
		final Activity act = this;
		// Removing the listener first blocks repeated taps from sending duplicate claims while one
		// is in flight.
		findViewById(R.id.confirm_payment_submit_button_holder).setOnClickListener(null);

		final TextView t = (TextView) findViewById(R.id.confirm_payment_submit_button);
		// The original label is saved so it can be restored if the claim fails.
		final CharSequence label = t.getText();
		t.setText(R.string.age_verification_loading);

		try
		{
			new AsyncTask<Object, Void, Void>()
			{
				private boolean failed;

				@Override
				protected Void doInBackground(Object... params)
				{
					if(prize != null)
					{
						final SubmitPrizeInfo submitPrizeInfo = SubmitPrizeInfo.claimPrize(act, prize.prizeId, getIntent().getStringExtra("PAYMENTTYPE"), getIntent().getStringArrayExtra("ADDRESS"));
						// failed stays false when prize is null, because this line is skipped in
						// that case.
						failed = submitPrizeInfo == null;

						if(submitPrizeInfo != null) //update the user's sweep state
						{
							if(ZalvoTixApplication.APP.provideUserHolder().isSweepPresent() && submitPrizeInfo.getUser() != null)
							{
								// The returned user has its next-drawing entries reset to zero
								// before it replaces the stored user. This happens only when a
								// sweep is present.
								submitPrizeInfo.getUser().setNextDrawingEntries(0L);
								ZalvoTixApplication.APP.provideUserHolder().set(submitPrizeInfo.getUser());
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid)
				{
					// Runs even when prize is null. A claim that returned nothing makes the
					// button work again instead.
					if(failed)
					{
						t.setText(label);
						// Re-arming the listener lets the user retry, and the retry repeats the
						// whole submit flow.
						findViewById(R.id.confirm_payment_submit_button_holder).setOnClickListener(v -> submitPrize(null));
						return;
					}
					showFacebookCompletion();
				}
			}.execute();
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

	public void endFacebookShare(View view)
	{
		if(shouldShowScratchCardBoard())
		{
			switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
		}
		else
		{
			switchActivity(LobbyActivity.class);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the share request returns to the lobby, whatever resultCode the chooser
		// gave.
		if (requestCode == SHARE_REQUEST_CODE) {
			switchActivity(LobbyActivity.class);
		}
	}

	public void shareFacebook(View view) {
		// The share click is reported to the service before the share is attempted, so guests are
		// counted as well.
		final SendPopupClickedOneShotApiAction action =
		new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE", Initialize.get().getData().getGraphicById("facebook_share_win_image"));
		ZalvoTixApplication.sendActionToService(action);
		final String msg = InitializeUtil.getCashShareText();
		// only non-guest users get a referral share link
		Optional.of(Initialize.get())
				.map(Root::getUser)
				.map(User::isGuest)
				.filter(isGuest -> !isGuest)
				.ifPresentOrElse(user -> new FirebaseDynamicLinksController(DataModule.provideRepo().userId()).createFirebaseDeepLink(msg, intent -> {
					// Request code 18 routes the chooser's result back through onActivityResult to
					// the lobby.
					ConfirmPaymentActivity.startActivityForResultSafely(ConfirmPaymentActivity.this, Intent.createChooser(intent, "Share via"), SHARE_REQUEST_CODE);
				}), () -> {
				});
	}

	public static void startActivityForResultSafely(ConfirmPaymentActivity activity, Intent intent, int requestCode)
	{
		// Logs the call first, then skips launching when no intent was built.
		Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/ConfirmPaymentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if(intent == null)
		{
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
