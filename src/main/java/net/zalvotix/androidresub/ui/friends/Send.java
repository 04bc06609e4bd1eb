/*
 * Sends a gift to one friend, by its friend user id, on a background thread and then hands that
 * same friend to the Listener on the main thread, so the caller knows which row to update.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

public class Send extends AsyncTask<Void, Void, SocialData.Friend> {
    //Fields
    private final WeakReference<Context> contextReference;
    private final Listener listener;
    private final SocialData.Friend friend;

    //Methods
    public Send(Context context, Listener listener, SocialData.Friend friend) {
        this.contextReference = new WeakReference<>(context);
        this.listener = listener;
        this.friend = friend;
    }

    @Override
    protected SocialData.Friend doInBackground(Void... voids) {
        Context context = contextReference.get();
        if (context != null) {
            Social.giftFriend(context, friend.getFriendUserId());
        }
        // The friend is returned even when the context is gone and no gift was sent.
        return friend;
    }

    @Override
    protected void onPostExecute(SocialData.Friend friend) {
        // Uses the field rather than the parameter; both refer to the same object, since
        // doInBackground returns the field.
        listener.onFinish(this.friend);
    }

    //Inner Classes
    public interface Listener {
        void onFinish(SocialData.Friend friend);
    }
}
