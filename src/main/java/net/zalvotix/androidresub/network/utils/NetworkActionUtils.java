/*
 * Sends HTTP requests through the shared OkHttp client with Firebase performance tracing. It also
 * builds SHA-1 request signatures from a URL's path plus a fixed key. The two helpers are
 * independent and static.
 */
package net.zalvotix.androidresub.network.utils;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.zalvotix.androidresub.http.Client;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkActionUtils {

    private static final String TAG = "NetworkActionUtils";

    /**
     * Treats method as the full request URL. A non-null body makes the request a POST, and
     * otherwise OkHttp's default GET is used. An IOException is logged and yields null, so callers
     * must null-check the returned Response and close it.
     */
    public static Response doApiCall(String method, RequestBody body){
        Log.d(TAG, "doApiCall: " + method + " : " + body);
        Response result = null;
        final Request.Builder builder = new Request.Builder();
        builder.url(method);
        if (body != null) {
            builder.post(body);
        }

        try {
            result = FirebasePerfOkHttpClient.execute(Client.get(false, false)
                            .newCall(builder.build()));
            System.out.println(result);
        } catch (IOException e) {
            Log.e(TAG, null, e);
        }
        Log.d(TAG, "result: " + result);
        return result;
    }

    // Signs the part of the URL after the ".net" host suffix together with the API key.
    public static String sha1(String method) {
        StringBuilder result = new StringBuilder();
        try {
            // Keeps everything after the first ".net". For a URL ending in ".net/v1/user?id=5",
            // the signed text is "/v1/user?id=5&key=" plus the key. If ".net" is absent, indexOf
            // gives -1 and the substring simply drops the first three characters.
            String urlPart = method.substring(method.indexOf(".net") + 4);
            result.append(urlPart).append("&key=").append("API_KEY_PLACEHOLDER");
            return sha1Encode(result.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a null URL, returns the literal "sha1" instead of throwing.
        return "sha1";
    }

    public static String sha1Encode(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes());

            byte byteData[] = md.digest();

            for (byte data : byteData) {
                // Masking with 0xFF stops negative bytes from sign-extending, so each byte becomes
                // exactly two uppercase hex digits and the whole digest is 40 characters long.
                sb.append(String.format("%02X", data & 0xFF));
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "sha1";
    }
}
