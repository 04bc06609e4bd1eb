/*
 * Asks the server to claim the hourly bonus and returns the parsed reply. claimHourlyBonus fills
 * the claim_bonus_url template with the server endpoint, the device id, the stored user id and the
 * app version. It then calls get on a single lazily created instance whose response code is fixed
 * to CLAIM_HOURLY_BONUS.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class ClaimBonus extends Root<ClaimBonus> {
    private static ClaimBonus getResource() {
        return LazyHolder.resource;
    }

    private ClaimBonus() {
        super(RespCode.CLAIM_HOURLY_BONUS);
    }

    public static ClaimBonus claimHourlyBonus(Context context) {
        String androidId = Initialize.getDeviceId(context);
        ZalvoTixApplication.APP.getAppPreferences();
        String userId = DataModule.provideRepo().userId();
        String url = context.getString(R.string.claim_bonus_url, Root.getServerEndpoint(), androidId, userId, Constants.getVersion());

        // The caller receives exactly what get returns, with no null check or unwrapping here.
        return getResource().get(url, true, false);
    }

    /**
     * Built on the first getResource call. Because the constructor is private, no code outside
     * this class can create another one directly.
     */
    private static class LazyHolder {
        public static ClaimBonus resource = new ClaimBonus();
    }
}
