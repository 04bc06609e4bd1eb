/*
 * A WorkManager job that records one navigation transition. It reads the from and to codes out of
 * its input data and passes them to TrackTransition.recordTransition with the application context.
 * Missing or empty codes, and any exception thrown while recording, are logged via IOUtils.log and
 * end the job with Result.failure, which WorkManager does not retry.
 */
package net.zalvotix.androidresub.comm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.zalvotix.androidresub.model.apis.TrackTransition;
import net.zalvotix.androidresub.util.IOUtils;

public class NavigationReportingWorker extends Worker {
    private static final String TAG = "NavigationReportingService";

    /**
     * Input data keys; whoever enqueues this worker must put both string values under these keys.
     */
    public static final String EXTRA_NAVIGATION_CODE_FROM = "EXTRA_NAVIGATION_CODE_FROM";
    public static final String EXTRA_NAVIGATION_CODE_TO = "EXTRA_NAVIGATION_CODE_TO";


    public NavigationReportingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            final String to = getInputData().getString(EXTRA_NAVIGATION_CODE_TO);
            final String from = getInputData().getString(EXTRA_NAVIGATION_CODE_FROM);
            // TextUtils.isEmpty covers both a key that is absent (null) and an empty string.
            if (TextUtils.isEmpty(to) || TextUtils.isEmpty(from)) {
                IOUtils.log(TAG, new Exception("data was null in comm. NavigationReportingWorker.doWork"));
                return Result.failure();
            }
            TrackTransition.recordTransition(getApplicationContext(), from, to);
            return Result.success();
        } catch (Exception e) {
            IOUtils.log(TAG, e);
        }

        // Reached only after the catch block has logged an exception.
        return Result.failure();
    }
}
