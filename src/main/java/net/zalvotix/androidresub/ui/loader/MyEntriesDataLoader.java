/*
 * Loads the given user's prize entries in the background by building a prize-bundles API call and
 * returning its list.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import net.zalvotix.androidresub.network.api.GetPrizesBoundlesApiCall;
import net.zalvotix.androidresub.network.model.PrizeEntity;

public class MyEntriesDataLoader extends AsyncTaskLoader<List<PrizeEntity>> {

    private String mUserId;

    public MyEntriesDataLoader(Context context, String userId) {
        super(context);
        mUserId = userId;
    }

    @Override
    public List<PrizeEntity> loadInBackground() {
        // The call is rebuilt on every load with the stored user id, so nothing carries over
        // between loads.
        GetPrizesBoundlesApiCall getPrizesBoundlesApiCall = new GetPrizesBoundlesApiCall(getContext(), mUserId);
        return getPrizesBoundlesApiCall.getPrizeBoundlesList();
    }

}
