/*
 * Loads the friends SocialData through Social.getFriends on a background thread and passes the
 * result to the Listener on the main thread. The context is held weakly so the task does not keep
 * it alive.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

public class GetFriends extends AsyncTask<Void, Void, SocialData> {
    //Fields
    private final WeakReference<Context> contextRef;
    private final Listener listener;

    //Methods
    public GetFriends(Context context, Listener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected SocialData doInBackground(Void... voids) {
        Context context = contextRef.get();
        // If the context has been collected no request is made and the listener receives null.
        return context != null ? Social.getFriends(context) : null;
    }

    @Override
    protected void onPostExecute(SocialData socialData) {
        listener.onFinish(socialData);
    }

    //Inner Classes
    public interface Listener {
        void onFinish(SocialData socialData);
    }
}
