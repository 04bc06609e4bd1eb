/*
 * Runs parcelable actions one at a time off the main thread: sendActionToService wraps an action
 * in an Intent under a single extra key and enqueues it, and onHandleWork later unparcels it and
 * calls runAction with the application context.
 */
package net.zalvotix.androidresub.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import net.zalvotix.androidresub.service.actions.IOneShotApiAction;

/**
 * Basic implementation of a JobIntentService where the key to save its parcel is EXTRA_PARAM_ACTION
 *
 */
public class OneShotIntentService extends JobIntentService {

    private static final String TAG = "OneShotIntentService";

    private static final String EXTRA_PARAM_ACTION = "EXTRA_PARAM_ACTION";
    /**
     * Job ID for this service.
     */
    private static final int JOB_ID = OneShotIntentService.class.hashCode();


    public static void sendActionToService(Context context, IOneShotApiAction action) {
        if (context == null) {
            Log.e(TAG, "context is NULL, sendActionToService");
            return;
        }
        Log.d(TAG, "sendActionToService");
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PARAM_ACTION, action);

        // Every enqueue for this service passes the same JOB_ID, which JobIntentService requires
        // for all work sent to one service class.
        enqueueWork(context, OneShotIntentService.class, JOB_ID, intent);
    }

    /**
     * @param intent parcel of IOneShotApiAction
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // A null result, such as an Intent sent without the extra, is dropped without doing
        // anything.
        IOneShotApiAction action = intent.getParcelableExtra(EXTRA_PARAM_ACTION);
        if (action != null) {
            action.runAction(getApplicationContext());
        }
    }
}
