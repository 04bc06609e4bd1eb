/*
 * Reports a finished scratch card to the server on a background thread, then refreshes values for
 * a lobby return and calls back on the main thread. doInBackground builds the request URL from the
 * server endpoint, the stored user id and the one win type id passed to execute. It times the
 * call, logs slow or failed replies, and closes the response. onPostExecute then notifies the
 * listener, whether or not any request was made.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

public class FinishScratchCardAsyncTask extends AsyncTask<Integer, Void, Void> {

    public interface Listener {
        void onPostExecute();
    }

    private WeakReference<Context> contextRef;
    private Listener listener;

    public FinishScratchCardAsyncTask(Context context, Listener listener) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Context context = contextRef.get();
        // Exactly one parameter, the win type id, is expected; with none, with several, or with a
        // collected context nothing is sent, yet onPostExecute still notifies the listener.
        if (context != null && params.length == 1) {
            if (Initialize.get() != null) {
                int winTypeId = params[0];

                String userId = DataModule.provideRepo().userId();

                String finishScratchUrl = context.getString(R.string.send_scratch_card_finished, Root.getServerEndpoint(), userId, String.valueOf(winTypeId));
                long startTime = System.currentTimeMillis();
                Response response = NetworkActionUtils.doApiCall(finishScratchUrl, null);

                long endTime = System.currentTimeMillis();

                // Whole seconds, truncated: 2999 ms gives 2, so with a threshold of 2 the
                // slow-call log needs at least 3000 ms.
                long delta = (endTime - startTime) / 1000;

                long threshold = InitializeUtil.getResponseThresholdLog();

                // A threshold of zero or less turns the slow-call log off.
                if (threshold > 0 && delta > threshold) {
                    LogActionOneShots log = new LogActionOneShots("scratch_complete", delta);
                    ZalvoTixApplication.sendActionToService(log);
                }

                if (response == null) {
                    InstrumentedUtil.logConnectionWithoutMessage(RespCode.ALL_OTHER);
                } else if (!response.isSuccessful()) {
                    InstrumentedUtil.logConnectionWithoutMessage(RespCode.SCRATCH_COMPLETE, response.code());
                }
                if (response != null) {
                    response.close();
                }

                // Runs whether the request succeeded, failed or returned nothing.
                UpdateValues.updateValues(context, Constants.UpdateValuesEvents.LOBBY_RETURN.toString());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onPostExecute();

        }
    }
}
