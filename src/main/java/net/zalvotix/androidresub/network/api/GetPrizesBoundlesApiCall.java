/*
 * Fetches the prize bundle list with a blocking network call. It times the call and reports it
 * when it exceeds a configured threshold, then parses a successful body with Jackson. Failures are
 * logged with a response code, and the method returns the contests list, or null on any failure.
 */
package net.zalvotix.androidresub.network.api;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.network.model.PrizeBundleResponseEntity;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

/**
 * Use this class to make the GetPrizesBoundles API calls DO NOT use directly from the UI
 * thread
 */
public class GetPrizesBoundlesApiCall {

    private static final String TAG = "GetPrizesBoundles";
    private final String mUrl;
    private final Context context;

    public GetPrizesBoundlesApiCall(Context context, String userId) {
        this.context = context;
        // The URL is built once per instance from a string resource template with the host and the
        // user id.
        mUrl = context.getString(R.string.get_prize_boundles_url,
                Client.host("https://api.example/server/webresources"), userId);
    }

    public List<PrizeEntity> getPrizeBoundlesList() {

        final long timeBefore = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(mUrl, null);
        final long timeAfter = System.currentTimeMillis();

        // Integer division truncates to whole seconds, so 2999 ms counts as 2.
        final long duration = (timeAfter - timeBefore) / 1000;
        final long thresholdSeconds = InitializeUtil.getResponseThresholdLog();
        // A threshold of 0 or below turns reporting off; with a threshold of 2, a 3-second call is
        // reported and a 2-second call is not.
        if (thresholdSeconds > 0 && duration > thresholdSeconds) {
            ZalvoTixApplication.sendActionToService(new LogActionOneShots("contest_getEntries", duration));
        }

        // Starts as ALL_OTHER, so a null response is logged with code -1, and a body that fails to
        // parse is logged with its real HTTP status.
        RespCode respCode = RespCode.ALL_OTHER;
        int httpResponseCode = -1;
        PrizeBundleResponseEntity prizeBundleResponseEntity = null;
        if (response != null) {
            httpResponseCode = response.code();

            if (response.isSuccessful()) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    prizeBundleResponseEntity = mapper.readValue(response.body().byteStream(), PrizeBundleResponseEntity.class);
                    // Clearing the code marks success, so the log step below is skipped.
                    respCode = null;      //no error to log
                } catch (IOException e) {
                    Log.e(TAG, null, e);
                }
            } else {
                respCode = RespCode.CONTEST_GET_ENTRIES;
                response.close();
            }
        }

        if (respCode != null) {
            InstrumentedUtil.logConnectionCode(respCode, httpResponseCode);
        }

        // Callers must check for null, which stands for every failure path.
        return (null != prizeBundleResponseEntity) ? prizeBundleResponseEntity.getContests() : null;
    }
}
