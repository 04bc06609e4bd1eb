/*
 * Sends a named analytics event with a parameter string to the game server. Unlike the URL-based
 * actions, it parcels the raw event name and parameters and builds the URL only when runAction
 * runs, so the endpoint, user id and app version are the ones current at run time.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Response;

/**
 * This handles sending up additional analytics to the game server.
 */
public class SendStWAnaliticsActionOneShot implements IOneShotApiAction {

    public static final Parcelable.Creator<SendStWAnaliticsActionOneShot> CREATOR = new Parcelable.Creator<SendStWAnaliticsActionOneShot>() {
        @Override
        public SendStWAnaliticsActionOneShot createFromParcel(Parcel source) {
            return new SendStWAnaliticsActionOneShot(source);
        }

        @Override
        public SendStWAnaliticsActionOneShot[] newArray(int size) {
            return new SendStWAnaliticsActionOneShot[size];
        }
    };

    private final String mEventName;
    private final String mParameters;

    public SendStWAnaliticsActionOneShot(final String eventName, final String parameters) {
        mEventName = eventName;
        mParameters = parameters;
    }

    private SendStWAnaliticsActionOneShot(Parcel in) {
        this.mEventName = in.readString();
        this.mParameters = in.readString();
    }

    @Override
    public void runAction(Context context) {
        String userId = InitializeUtil.getUserId();
        // TextUtils.isEmpty covers null as well as the empty string, so with no known user the
        // event is dropped silently.
        if (!TextUtils.isEmpty(userId)) {
            Response response = NetworkActionUtils.doApiCall(context.getString(R.string.stw_analytics_url, Root.getServerEndpoint(), userId,
                    Constants.getVersion(), mEventName, mParameters), null);
            // Only the call matters here: the body is never read, and closing the response
            // releases its connection.
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the parcel constructor reads them: event name, then
        // parameters.
        dest.writeString(this.mEventName);
        dest.writeString(this.mParameters);
    }
}
