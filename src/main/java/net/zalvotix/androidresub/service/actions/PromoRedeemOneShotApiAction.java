/*
 * Redeems a promo code by building the full request URL at construction, from the server endpoint,
 * device id, user id, encoded code and app version, and keeping only that string in the parcel.
 * When the job runs it calls the URL once, queues a LogActionOneShots if the call took longer than
 * the configured threshold, and logs a connection code unless the server answered with a success
 * status.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Response;

public class PromoRedeemOneShotApiAction implements IOneShotApiAction {

    public static final Parcelable.Creator<PromoRedeemOneShotApiAction> CREATOR = new Parcelable.Creator<PromoRedeemOneShotApiAction>() {
        @Override
        public PromoRedeemOneShotApiAction createFromParcel(Parcel source) {
            return new PromoRedeemOneShotApiAction(source);
        }

        @Override
        public PromoRedeemOneShotApiAction[] newArray(int size) {
            return new PromoRedeemOneShotApiAction[size];
        }
    };
    private String mUrl;

    public PromoRedeemOneShotApiAction(final Context context, final String promoCode, final String userId) {
        String deviceId = Initialize.getDeviceId(context);
        // Uri.encode keeps characters in the user's code from breaking the query.
        mUrl = context.getString(R.string.promo_code, Root.getServerEndpoint(), deviceId, userId, Uri.encode(promoCode), Constants.getVersion());
    }

    protected PromoRedeemOneShotApiAction(Parcel in) {
        this.mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        long startLoad = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(mUrl, null);

        // Only whole seconds are compared: with a threshold of 2, a 2999 ms call gives 2 and is
        // not logged, while a 3000 ms call gives 3 and is.
        long responseTime = (System.currentTimeMillis() - startLoad) / 1000L;

        //If the response time exceeds the configured threshold, log that.
        long timeThreshold = InitializeUtil.getResponseThresholdLog();
        InstrumentedUtil.get(context);
        // A threshold of 0 or below turns slow-call logging off.
        if ((timeThreshold > 0) && (responseTime > timeThreshold)) {
            ZalvoTixApplication.sendActionToService(new LogActionOneShots("promocode", responseTime));
        }

        //Check to see what the response was.
        RespCode respCode = RespCode.ALL_OTHER;
        int httpCode = 200;
        // A null response keeps ALL_OTHER with status 200 and is logged; a non-success status logs
        // PROMO_CODE with the real code; a success sets respCode to null so nothing is logged.
        if (response != null) {
            httpCode = response.code();
            response.close();
            if (!response.isSuccessful()) {
                respCode = RespCode.PROMO_CODE;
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
