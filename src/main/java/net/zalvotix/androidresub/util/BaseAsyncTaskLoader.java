package net.zalvotix.androidresub.util;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that starts its work as soon as it is started. A failure in loadResourceInBackground
 * is logged and delivered as a null result.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = "BaseAsyncTaskLoader";

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract T loadResourceInBackground() throws Exception;

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public T loadInBackground() {
        try {
            return loadResourceInBackground();
        } catch (Exception e) {
            Log.e(TAG, "loadInBackground", e);
            return null;
        }
    }
}
