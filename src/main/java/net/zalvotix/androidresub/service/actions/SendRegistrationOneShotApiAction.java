/*
 * Sends a device's notification settings and registration token to the server. The constructor
 * formats endpoint, Android ID, user id, two booleans as "true" or "false", the token and app
 * version into one URL and parcels only that; runAction passes it to ChangeSettings.get with the
 * flags true and false.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.ChangeSettings;
import net.zalvotix.androidresub.model.initialize.Initialize;

/**
 * Parses available data into a single shot API to run
 *
 */
public class SendRegistrationOneShotApiAction implements IOneShotApiAction {

    public static final Parcelable.Creator<SendRegistrationOneShotApiAction> CREATOR = new Parcelable.Creator<SendRegistrationOneShotApiAction>() {
        @Override
        public SendRegistrationOneShotApiAction createFromParcel(Parcel source) {
            return new SendRegistrationOneShotApiAction(source);
        }

        @Override
        public SendRegistrationOneShotApiAction[] newArray(int size) {
            return new SendRegistrationOneShotApiAction[size];
        }
    };

    private String mUrl;

    public SendRegistrationOneShotApiAction(final Context context, final boolean isRegistered,
                                            final boolean dailyRewardNotices, final String registrationToken, final String userId) {
        // Unlike the other actions here, the device is identified by Initialize.getAndroidID
        // rather than getDeviceId, and the user id comes from the caller instead of being looked
        // up.
        mUrl = context.getString(R.string.change_settings_url, Root.getServerEndpoint(), Initialize.getAndroidID(context),
                userId, isRegistered ? "true" : "false", dailyRewardNotices ? "true" : "false",
                registrationToken, Constants.getVersion());
    }

    protected SendRegistrationOneShotApiAction(Parcel in) {
        this.mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        // Response handling is left to ChangeSettings; no connection code is logged here.
        new ChangeSettings().get(mUrl, true, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
    }
}
