/*
 * Links a Facebook account to the current user on the server, and loads Facebook profile pictures.
 * setFacebookId builds a URL from the device id, user id, Facebook id, URL-encoded name, email,
 * app version and Android ID, and may report that URL to Firebase. It sends the URL through a
 * lazily created shared instance, and the server's "data" payload is read back through getData.
 * getFacebookPicture downloads the public picture with the OkHttp client returned by Client.get
 * and decodes it into a Bitmap. getFacebookPictureURL only builds the same address as text.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.LocalDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Facebook
        extends Root<Facebook> {
    private static final String TAG = "Facebook";
    /**
     * Filled by Jackson from the "data" object of the server reply. It stays null when the reply
     * has no such field.
     */
    @JsonProperty("data")
    private InitializationData data;

    private static Facebook getResource() {
        return LazyHolder.resource;
    }

    public Facebook() {
        super(RespCode.SET_FACEBOOK_ID);
    }

    public static Facebook setFacebookId(String facebookId, String facebookName, String facebookEmail, Context context)
    {
        String url = null;
        String deviceId = Initialize.getDeviceId(context);
        String userId = DataModule.provideRepo().userId();
        try
        {
            // Only the name is URL-encoded; the id and email go into the template unchanged. If
            // encoding throws, the stack trace is printed and url keeps its starting value.
            url = context.getString(R.string.set_facebook_id_url,
                                    Root.getServerEndpoint(),
                                    deviceId,
                                    userId,
                                    facebookId,
                                    URLEncoder.encode(facebookName, "UTF-8"),
                                    facebookEmail,
                                    Constants.getVersion(),
                                    Initialize.getAndroidID(context));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The URL and the current local time, as text, are sent as a "setFcbUrl" event, but only
        // while Initialize.trackAndroid() returns true.
        if (Initialize.trackAndroid())
            FirebaseWrapper.get(context).track("setFcbUrl", AnalyticsProvider.mapOf("url", url, "time",String.valueOf(LocalDateTime.now())));


        // This call passes false as the second argument to get, where the other requests in these
        // files pass true.
        return getResource().get(url, false, false);
    }

    public static Bitmap getFacebookPicture(String facebookId)
    {
        // When Client.get returns null, no request is made: the condition is logged through
        // IOUtils and the method falls through to return null.
        OkHttpClient client = Client.get(false, false);
        if (client != null)
        {
            Request request = new Request.Builder()
                    .get()
                    .url("http://graph.facebook.com/" + facebookId + "/picture")
                    .build();

            Response response = null;
            try
            {
                // The call runs synchronously on the calling thread through Firebase Performance's
                // OkHttp wrapper. Android rejects network work on the main thread, so callers
                // should run this elsewhere. Any exception leaves response null.
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (response != null)
            {
                try
                {
                    // decodeStream returns null when the bytes are not a decodable image, and any
                    // exception while reading the body is logged. Every failure path in this
                    // method therefore ends in a null return.
                    InputStream is = response.body().byteStream();
                    return BitmapFactory.decodeStream(is);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "getFacebookPicture: ", e);
                }
            }
        }
        else
        {
            IOUtils.log(TAG, new Exception("Client.get(false) returned null"));
        }
        return null;
    }

    public static String getFacebookPictureURL(String fbId) {
        // Builds the same picture address that getFacebookPicture requests. A null id gives an
        // empty string rather than an address.
        return fbId != null ? ("http://graph.facebook.com/" + fbId + "/picture") : "";
    }

    /**
     * Returns whatever Jackson parsed into this instance, or null before any reply containing
     * "data" has been read.
     */
    @JsonProperty("data")
    public synchronized InitializationData getData() {
        return this.data;
    }

    private static class LazyHolder {
        public static Facebook resource = new Facebook();
    }

}
