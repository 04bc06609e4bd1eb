/*
 * Fetches the next scratch card of a given type for a user on a background thread, downloads all
 * its images through Glide, and hands the outcome to a listener on the main thread. doInBackground
 * parses the JSON reply into RequestScratchCardResponseEntity. It then swaps each image URL the
 * entity holds, the three card images and each element's two images, for the path of the
 * downloaded file. A Result carries the entity and, when something went wrong after parsing, a
 * Throwable; failed or unparseable requests yield a null entity. The context and the listener are
 * both held weakly.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.apis.ScratchCardElement;
import net.zalvotix.androidresub.network.JacksonMapperFactory;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

public class GetScratchCardAsyncTask extends AsyncTask<Void, Void, GetScratchCardAsyncTask.Result> {
    /**
     * error is non-null only when the entity parsed but its element list was empty or an image
     * download failed; result may then still hold remote URLs for images that were not fetched.
     */
    public static class Result {
        public RequestScratchCardResponseEntity result;
        public Throwable error;

        public Result(RequestScratchCardResponseEntity result) {
            this.result = result;
        }

        public Result(RequestScratchCardResponseEntity result, Throwable error) {
            this.result = result;
            this.error = error;
        }
    }

    public interface Listener {
        void onPostExecute(Result result);
    }

    private static final String TAG = "GetScratchCardAsyncTask";
    private final WeakReference<Context> contextRef;
    private final String userId;
    private final ScratchCardType cardType;
    /**
     * Held weakly, so if the listener has been collected the result is dropped.
     */
    private WeakReference<Listener> listenerRef;

    public GetScratchCardAsyncTask(Context context, String userId, ScratchCardType cardType, Listener listener) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.userId = userId;
        this.cardType = cardType;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Result doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            // Returns null rather than a Result, so the listener must handle a null argument.
            return null;
        }
        Resources res = context.getResources();
        String url = res.getString(R.string.request_scretch_card_url, Root.getServerEndpoint(), userId, cardType.getName());
        long startTime = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(url, null);
        long endTime = System.currentTimeMillis();

        long delta = (endTime - startTime) / 1000;

        long threshold = InitializeUtil.getResponseThresholdLog();

        if (threshold > 0 && delta > threshold) {
            LogActionOneShots log = new LogActionOneShots("scratch_getNext", delta);
            ZalvoTixApplication.sendActionToService(log);
        }

        RequestScratchCardResponseEntity result = null;
        // Starts as a generic failure and is cleared only when parsing succeeds; if it is still
        // set at the end, the connection failure is logged.
        RespCode respCode = RespCode.ALL_OTHER;
        boolean downloadFailed = false;
        // Stays -1 when no response arrived, and -1 is then the code that gets logged.
        int resCode = -1;
        if (response != null) {
            resCode = response.code();
            if (!response.isSuccessful()) {
                response.close();
            }
            if (response.isSuccessful()) {
                try {
                    result = JacksonMapperFactory.create().readValue(response.body().byteStream(), RequestScratchCardResponseEntity.class);
                    respCode = null;
                } catch (Exception e) {
                    Log.e(TAG, "loadInBackground: ", e);
                }

                // Unparseable response: report like any other failed request
                if (result == null) {
                    InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, resCode);
                    return new Result(null);
                }

                RequestManager requestManager = Glide.with(context);
                // The three card-level downloads are requested before the element loop, so they
                // proceed while element images are fetched, and they are only awaited after it.
                FutureTarget<File> scratchImageDownloading = requestManager.load(Uri.parse(Client.getImageURL(result.getScratchImage()))).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                FutureTarget<File> scratchImageBackDownloading = requestManager.load(Uri.parse(Client.getImageURL(result.getScratchBackImage()))).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                FutureTarget<File> backgroundImageDownloading = requestManager.load(Uri.parse(Client.getImageURL(result.getBackgroundImage()))).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                List<ScratchCardElement> elements = result.getElements();
                // An empty card is reported as an error and returned without waiting for the three
                // downloads just started.
                if (elements == null || elements.isEmpty()) {
                    InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, resCode);
                    return new Result(result, new Throwable());
                }

                for (ScratchCardElement element : elements) {
                    String image1Url = element.getImage1();
                    String image2Url = element.getImage2();

                    FutureTarget<File> image1Downloading = requestManager.load(Uri.parse(Client.getImageURL(image1Url))).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    FutureTarget<File> image2Downloading = requestManager.load(Uri.parse(Client.getImageURL(image2Url))).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                    // Each element blocks on its two files before the next element's downloads are
                    // requested. A failure marks the whole result failed but the loop goes on.
                    // That element keeps both remote URLs, since the paths are set only after both
                    // gets succeed.
                    try {
                        File image1File = image1Downloading.get();
                        File image2File = image2Downloading.get();

                        element.setImage1(image1File.getAbsolutePath());
                        element.setImage2(image2File.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e(TAG, "loadInBackground: ", e);
                        respCode = RespCode.DOWNLOAD_SCRATCH_ITEMS;
                        downloadFailed = true;
                    }
                }

                try {
                    File scratchCardImage = scratchImageDownloading.get();
                    File scratchCardImageBack = scratchImageBackDownloading.get();
                    File backgroundImage = backgroundImageDownloading.get();

                    result.setScratchImage(scratchCardImage.getAbsolutePath());
                    result.setScratchBackImage(scratchCardImageBack.getAbsolutePath());
                    result.setBackgroundImage(backgroundImage.getAbsolutePath());
                } catch (Exception e) {
                    Log.e(TAG, "loadInBackground: ", e);
                    respCode = RespCode.DOWNLOAD_SCRATCH_ITEMS;
                    downloadFailed = true;
                }
            }
        }

        // Download failures and successful parses are not logged here, so this logs only a null
        // response (code -1) or a non-successful status; for example, a 500 is logged as
        // SCRATCH_GET_NEXT with 500.
        if (!downloadFailed && respCode != null) {
            InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, resCode);
        }

        return downloadFailed ? new Result(result, new Throwable()) : new Result(result);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread; result may be null when the context was collected.
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
