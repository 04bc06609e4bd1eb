package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcelable;

/**
 * Parcelable interface used to provide a context to a single shot api using the the OneShotIntentService
 *
 */
public interface IOneShotApiAction extends Parcelable {

    /**
     * Action to run using context
     *
     * @param context to use
     */
    void runAction(Context context);
}
