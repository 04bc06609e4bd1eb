package net.zalvotix.androidresub.launch;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.initialize.Initialize;

/**
 * Initializes with the server and preloads the images, reporting progress. A null result means
 * the initialization failed.
 */
class Init extends ProgressUseCase<Initialize> {

    private final Api api;
    private final RequestManager glide;
    private Context context;

    Init(Api api, RequestManager glide) {
        this.api = api;
        this.glide = glide;
    }

    /**
     * Keeps the application context for the next runs.
     */
    Init with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    @Override
    protected Initialize request(ProgressListener progressListener) {
        return Initialize.doInitialization(context, progressListener);
    }
}
