/*
 * Shows a full-screen instant-win dialog built from an id and a url passed as arguments, and hands
 * both to the host activity when the player goes to the slots. onCreateDialog inflates the layout
 * and binds three buttons. onActivityCreated then reads the arguments and, when Initialize holds a
 * user, hides the image and goes to the slots at once. goToSlots dismisses through dismissDialog
 * and then calls the host's Callback.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.util.WindowsUtils;

public class InstantWinDialog extends DialogFragment {

	private static final String ID_PARAM = "ID_PARAM";
	private static final String URL_PARAM = "URL_PARAM";
	public String mId;
	public String mUrl;
	private ImageView mImageView;
	private View mFacebookBtn;
	private View mGoToSlotsBtn;
	private Handler mHandler;
	private Callback callback;
	private TrackerUtil trackerUtil;

	public InstantWinDialog() {
	}

	/**
	 * Stores both values in the arguments bundle so they survive fragment recreation;
	 * onActivityCreated reads them back.
	 */
	public static InstantWinDialog getInstantWinDialog(String id, String urlToolText) {
		InstantWinDialog instantWinDialog = new InstantWinDialog();
		Bundle bundle = new Bundle();
		bundle.putString(ID_PARAM, id);
		bundle.putString(URL_PARAM, urlToolText);
		instantWinDialog.setArguments(bundle);
		return instantWinDialog;
	}

	public static final String TAG = "InstantWinDialog";

	/**
	 * Dismisses only when the host is a SlotsActivity and neither the activity nor the fragment
	 * has saved state; any other host leaves the dialog open. trackerUtil is set in
	 * onActivityCreated.
	 */
	public void dismissDialog(){
		if(getActivity() == null){
			trackerUtil.track("instWinDiaCurIsEmpt");
			return;
		}
		FragmentActivity fragMentAct = getActivity();
		if( (fragMentAct instanceof SlotsActivity) && ((SlotsActivity) fragMentAct).isStateSaved()){
			trackerUtil.track("instWinDiaCurIsNotEmpt",
					"statSav", String.valueOf(((SlotsActivity) fragMentAct).isStateSaved())
			);
		}

		if( (fragMentAct instanceof SlotsActivity) && ((SlotsActivity) fragMentAct).isStateSaved())
			return;

		if( (fragMentAct instanceof SlotsActivity) && !((SlotsActivity) fragMentAct).isStateSaved() && !isStateSaved())
			super.dismiss();


	}
	
	@Override
	public void onDestroyView() {
		// Drops anything still queued on mHandler before the view goes.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Expects the arguments set by getInstantWinDialog. onCreateDialog has already run by now,
		// so the view fields are set.
		Bundle bundle = getArguments();
		mId = bundle.getString(ID_PARAM);
		mUrl = bundle.getString(URL_PARAM);
		mHandler = new Handler();
		trackerUtil = TrackerUtil.getInstance(getContext());
		Initialize init = Initialize.get();
		if (init != null) {
			trackerUtil.track("instWinDia");
			User user = init.getUser();
			if (user != null) {
				// The Facebook button stays visible only for guest users.
				if (!user.isGuest())
					mFacebookBtn.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				trackerUtil.track("instWinDiaGoToSlots");
				goToSlots();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		WindowsUtils.setupWindowImmersiveFlags(dialog.getWindow());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
		// Back presses and outside taps do not close the dialog; only its buttons do.
		setCancelable(false);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_instant_win, null, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, params);

		mImageView = (ImageView) view.findViewById(R.id.instant_win_image_id);
		mFacebookBtn = view.findViewById(R.id.facebook_login_button_id);
		mGoToSlotsBtn = view.findViewById(R.id.buttonGoodLuck_id);
		
		view.findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);
		mFacebookBtn.setOnClickListener(mOnClickListener);
		mGoToSlotsBtn.setOnClickListener(mOnClickListener);

		return dialog;
	}

	/**
	 * Each click first cancels pending handler work. The Facebook case requires the host to be a
	 * SlotsActivity, and close dismisses without calling Callback.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.removeCallbacksAndMessages(null);
			switch (v.getId()) {
				case R.id.buttonGoodLuck_id:
					goToSlots();
					break;
				case R.id.facebook_login_button_id:
					((SlotsActivity) getActivity()).switchActivity(SecondFacebookLoginActivity.class, "BUNDLE_KEY_TYPE", SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
					break;
				case R.id.close_btn:
					dismiss();
					break;
				
			}
		}
	};

	
	/**
	 * Does nothing once the fragment's state is saved. Otherwise the callback runs after
	 * dismissDialog even when that call left the dialog open. The callback is skipped if the host
	 * does not implement Callback.
	 */
	private void goToSlots() {
		if(isStateSaved())
			return;
		dismissDialog();
		if(callback != null)
			callback.onGotoSlotsClicked(mId, mUrl);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement Callback is logged, and callback stays null.
			callback = (Callback) context;
		} catch (ClassCastException ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	public interface Callback{
		void onGotoSlotsClicked(final String pubId, final String url);
	}
}
