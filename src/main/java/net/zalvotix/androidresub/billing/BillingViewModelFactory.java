package net.zalvotix.androidresub.billing;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Factory for creating a BillingViewModel with a constructor
 * that takes a BillingBridge.
 */
public class BillingViewModelFactory implements ViewModelProvider.Factory {

    private final BillingBridge billingBridge;

    BillingViewModelFactory(final BillingBridge billingBridge) {
        this.billingBridge = billingBridge;
    }

    /**
     * This always builds a BillingViewModel that shares the one bridge, whatever modelClass is
     * asked for.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The unchecked cast only fails when the caller expects some other ViewModel type.
        return (T) new BillingViewModel(this.billingBridge);
    }
}
