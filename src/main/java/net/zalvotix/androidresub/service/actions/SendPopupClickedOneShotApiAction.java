/*
 * Records that a popup was acted on: the constructor formats the endpoint, device id, current user
 * id, the URL-encoded campaign id, action and popup id, and the app version into one URL, the only
 * field parceled. runAction hands that URL to PopupClicked.get with both flags false.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.PopupClicked;
import net.zalvotix.androidresub.model.initialize.Initialize;

/**
 * Parses available data into a single shot API to run
 *
 */
public class SendPopupClickedOneShotApiAction implements IOneShotApiAction {

    public static final Parcelable.Creator<SendPopupClickedOneShotApiAction> CREATOR = new Parcelable.Creator<SendPopupClickedOneShotApiAction>() {
        @Override
        public SendPopupClickedOneShotApiAction createFromParcel(Parcel source) {
            return new SendPopupClickedOneShotApiAction(source);
        }

        @Override
        public SendPopupClickedOneShotApiAction[] newArray(int size) {
            return new SendPopupClickedOneShotApiAction[size];
        }
    };

    private String mUrl;

    public SendPopupClickedOneShotApiAction(final Context context, final String campaignId, final String action, final String popupId) {
        String deviceId = Initialize.getDeviceId(context);

        // The user id is read from Initialize.get() at construction, so a later change of user
        // does not alter a request already queued.
        mUrl = context.getString(R.string.popup_clicked, Root.getServerEndpoint(), deviceId, Initialize.get().getUserId(),
                Uri.encode(campaignId), Uri.encode(action), Uri.encode(popupId), Constants.getVersion());
    }

    protected SendPopupClickedOneShotApiAction(Parcel in) {
        this.mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        // Response handling is left to PopupClicked; this action logs no connection code itself.
        new PopupClicked().get(mUrl, false, false);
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
