package net.zalvotix.androidresub.ui.fragments;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog about coins bought through a purchase; its host hears through Listener when the coins
 * have been taken.
 */
public class RewardPurchaseDialog extends DialogFragment {

	public interface Listener {
		void onTakenCoins(String purchaseToken);
	}
}
