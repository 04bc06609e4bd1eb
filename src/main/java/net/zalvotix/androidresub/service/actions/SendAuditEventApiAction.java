/*
 * Reports an audit event, such as an over-bet, to the server. The URL is built when the action is
 * created, taking the user id from the data repository and the device id from Initialize, and only
 * that string is parceled; runAction calls it once and logs a connection code unless the server
 * replies with a success status.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Response;

/**
 * Parses available data into a single shot API to run
 *
 */
public class SendAuditEventApiAction implements IOneShotApiAction {

    public static final Parcelable.Creator<SendAuditEventApiAction> CREATOR = new Parcelable.Creator<SendAuditEventApiAction>() {
        @Override
        public SendAuditEventApiAction createFromParcel(Parcel source) {
            return new SendAuditEventApiAction(source);
        }

        @Override
        public SendAuditEventApiAction[] newArray(int size) {
            return new SendAuditEventApiAction[size];
        }
    };

    /**
     * Value callers pass as eventType to report an over-bet.
     */
    public static final String EVENT_TYPE_OVERBET = "OVERBET";
    private String mUrl;

    public SendAuditEventApiAction(final Context context, final String eventType, final String checksum, final String betAmount) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();
        // The endpoint, user id and app version are fixed here, so a job that runs later still
        // uses the values from enqueue time.
        mUrl = context.getString(R.string.audit_event, Root.getServerEndpoint(), deviceId, userId, eventType, checksum, betAmount, Constants.getVersion());
    }

    protected SendAuditEventApiAction(Parcel in) {
        this.mUrl = in.readString();
    }


    @Override
    public void runAction(Context context) {
        Response response = NetworkActionUtils.doApiCall(mUrl, null);

        InstrumentedUtil.init(context);
        RespCode respCode = RespCode.ALL_OTHER;
        int httpCode = 200;
        // No response logs ALL_OTHER with status 200; a non-success status logs AUDIT_EVENT with
        // the real code; a success logs nothing. Unlike the promo action, the call time is not
        // measured.
        if (response != null) {
            httpCode = response.code();
            response.close();
            if (!response.isSuccessful()) {
                respCode = RespCode.AUDIT_EVENT;
            } else {
                respCode = null;
            }
        }

        if (respCode != null) {
            InstrumentedUtil.logConnectionCode(respCode, httpCode);
        }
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
