/*
 * Runs Social.giftAllFriends on a background thread and calls the Listener on the main thread when
 * done.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;

public class GiftAll extends AsyncTask<Void, Void, Void> {
    //Fields
    private final WeakReference<Context> contextRef;
    private final Listener listener;

    //Methods
    public GiftAll(Context context, Listener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        // Without a live context nothing is sent, yet onFinish still fires afterwards, so the
        // listener cannot tell whether gifts went out.
        if(context != null) {
            Social.giftAllFriends(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onFinish();
    }

    //Inner Classes
    public interface Listener {
        void onFinish();
    }
}
