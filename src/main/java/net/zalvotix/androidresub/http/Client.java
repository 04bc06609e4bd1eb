/*
 * Builds and hands out the app's OkHttp clients, and turns content-endpoint image and game URLs
 * into names and back. Four lazily held clients share one default base: a no-retry copy, an HTTP
 * cache client under "http-cache" and a game cache client under "game-cache". Each is built from
 * the default with newBuilder, so only retry and cache differ. Static helpers reach these through
 * ZalvoTixApplication.APP's Client, so APP and its Client must exist first. preloadGame pulls a
 * game zip through the game cache client, and getCachedGame later reads it back through that same
 * client as a ZipInputStream, off the main thread.
 */
package net.zalvotix.androidresub.http;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.prefs.LazySingletonHolder;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class Client {
    private static final String TAG = "http.Client";

    /**
     * Set true by init and never reset; init also wakes threads waiting on sInitializationLock.
     */
    private static boolean sInitialized;
    private static final Object sInitializationLock = new Object();

    /**
     * Shared by all instances and overwritten by each constructor call or init; it must be set
     * before getCachedAsset reports a failed or throwing request.
     */
    private static TrackerUtil trackerUtil;

    /**
     * Base client: the other three holders build from it via provideOkHttpClient, so they reuse
     * its interceptor and settings.
     */
    private LazySingletonHolder<OkHttpClient> okHttpClient = new LazySingletonHolder<>(Client::createDefaultOkHttp);

    private LazySingletonHolder<OkHttpClient> okHttpNoRetryClient = new LazySingletonHolder<>(() -> {
        OkHttpClient client  = provideOkHttpClient();
        // Same as the default but with retry on connection failure turned off, so a failed
        // connection reaches the caller instead of being retried.
        return createOkHttpClient(client, false, null);
    });

    private LazySingletonHolder<OkHttpClient> okHttpCachingClient = new LazySingletonHolder<>(() -> {
        OkHttpClient client = provideOkHttpClient();
        File httpCacheDirectory = new File(ZalvoTixApplication.APP.getCacheDir(), "http-cache");

        try {
            // mkdirs returns false rather than throwing when the folder exists or can't be made,
            // so the catch only sees runtime errors such as a SecurityException; the cache is
            // built either way.
            httpCacheDirectory.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Retry is switched back on here, and the cache bound is 10,485,760 bytes.
        return createOkHttpClient(client, true, new Cache(httpCacheDirectory, 10 * 1024 * 1024)); // 10 MB cache
    });

    private LazySingletonHolder<OkHttpClient> okHttpGameCachingClient = new LazySingletonHolder<>(() -> {
        OkHttpClient client = provideOkHttpClient();
        // Kept apart from http-cache so game zips and other responses each get their own 10 MB
        // bound.
        File gameCacheDirectory = new File(ZalvoTixApplication.APP.getCacheDir(), "game-cache");
        try {
            gameCacheDirectory.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createOkHttpClient(client, true, new Cache(gameCacheDirectory, 10 * 1024 * 1024)); // 10 MB cache
    });

    public Client(Context context) {
        trackerUtil = TrackerUtil.getInstance(context);
    }

    public static OkHttpClient createDefaultOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; raise it to HEADERS or BODY to see
        // traffic.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return builder.retryOnConnectionFailure(true).addInterceptor(logging).build();
    }

    /**
     * newBuilder starts from the given client's settings, so only retry and, when non-null, the
     * cache change; a null cache keeps whatever cache the base had.
     */
    public static OkHttpClient createOkHttpClient(OkHttpClient client, final boolean retryOnConnectionFailure, Cache cache) {
        final OkHttpClient.Builder builder = client.newBuilder();
        builder.retryOnConnectionFailure(retryOnConnectionFailure);
        if (cache != null)
            builder.cache(cache);
        return builder.build();
    }

    public static boolean init(Context context) {
        synchronized (sInitializationLock) {
            trackerUtil = TrackerUtil.getInstance(context);
            sInitialized = true;
            sInitializationLock.notifyAll();
            // Always true, since the flag was just set under the same lock.
            return sInitialized;
        }
    }

    /**
     * When cached is true, disableRetry is ignored and the HTTP cache client, which retries, is
     * returned.
     */
    public static OkHttpClient get(boolean cached, boolean disableRetry) {
        OkHttpClient result;
        if(cached) {
            result = ZalvoTixApplication.APP.getOkHttpClient().provideOkHttpCachingClient();
        } else {
            Client c = ZalvoTixApplication.APP.getOkHttpClient();
            if(disableRetry) {
                result = c.provideOkHttpNoRetryClient();
            } else {
                result = c.provideOkHttpClient();
            }
        }
        return result;
    }

    /**
     * The one server setting: when the system property "server.url" is set (the stand-in game server,
     * e.g. http://127.0.0.1:8080), it replaces the scheme and host of a placeholder URL.
     */
    public static String host(String url) {
        String server = System.getProperty("server.url");
        return server == null ? url : url.replaceFirst("^\\w+://[^/]+", server);
    }

    public static String getImageURL(String contentEndpoint, String assetName) {
        // Missing input gives an empty string rather than null; a name already ending in .png gets
        // no second suffix, so coin and coin.png both give <endpoint>/images/coin.png.
        if (contentEndpoint == null || assetName == null) {
            return "";
        }
        if (assetName.endsWith(".png")) {
            return contentEndpoint + "/images/" + assetName;
        }
        return contentEndpoint + "/images/" + assetName + ".png";
    }

    public static String getImageURL(String assetName) {
        // Reads the endpoint from the loaded Initialize data and, unlike the two-argument form,
        // always appends .png, so coin.png yields coin.png.png.
        if (Initialize.get() == null || Initialize.get().getData() == null
                || Initialize.get().getData().getContentEndpoint() == null || assetName == null) {
            return "";
        }
        return Initialize.get().getData().getContentEndpoint() + "/images/" + assetName + ".png";
    }

    static String getImageName(String contentEndpoint, String url) {
        if (contentEndpoint == null || url == null) {
            return "";
        }
        int start = (contentEndpoint + "/images/").length();
        int end = url.indexOf(".png");
        // A URL without .png, or with .png before the prefix length, falls through and is returned
        // whole.
        if (end >= start) {
            return url.substring(start, end);
        }
        Log.d("ERROR", "Url indexex are out of url:" + url);
        return url;
    }

    public static String removeFolders(String url) {
        if (url == null) {
            return "";
        }

        // Keeps the text after the last slash, so ui/coin becomes coin; a string with no slash is
        // returned as is.
        int start = url.lastIndexOf('/');
        if (start >= 0) {
            url = url.substring(start + 1);
        }
        return url;
    }

    public static String getImageNameOnly(String url) {
        if (url != null) {
            return removeFolders(getImageName(url));
        }
        return "";
    }

    public static String getImageNameOnly(String url, String contentEndpoint) {
        // The argument order differs from getImageName: url first here, endpoint second.
        return removeFolders(getImageName(contentEndpoint, url));
    }

    public static String getImageName(String url) {
        if (url != null) {
            // Needs Initialize data to be loaded, since the endpoint is read without null checks;
            // the start check always passes because a length can't be negative.
            int start = (Initialize.get().getData().getContentEndpoint() + "/images/").length();
            int end = url.indexOf(".png");
            if (start >= 0 && end >= start) {
                return url.substring(start, end);
            }
            Log.d("ERROR", "Url indexex are out of url:" + url);
            return url;
        }
        return "";
    }

    public static String preloadGame(String url) {
        // Returns the input url unchanged; its effect is that the full body is read through the
        // game cache client, so that client may answer getCachedGame from its cache.
        String result = downloadAsset(ZalvoTixApplication.APP.getOkHttpClient().provideOkHttpGameCachingClient(), url);
        return result;
    }

    public static String getGameLoadUrl(String contentEndpoint, String gameId) {
        return contentEndpoint + "/games2016/" + gameId + ".zip";
    }

    public static ZipInputStream getCachedGame(String url) {
        final InputStream stream = getCachedAsset(url);
        // Null when the url was null or the request failed or threw; closing the zip stream closes
        // the response body.
        return stream == null ? null : new ZipInputStream(stream);
    }

    /**
     * Writes the body to a temp file, deleted afterwards, whatever the status code. An IOException is printed and
     * swallowed, and the url is returned either way.
     */
    static String downloadAsset(OkHttpClient okHttpClient, String url) {
        Log.d(TAG, "downloadAsset() url is: " + url);

        BufferedSource originalSource = null;
        BufferedSink sink = null;
        File tempFile = null;
        try {
            Request request = new Request.Builder()
                    .get()
                    .url(url).build();
            Call call = okHttpClient.newCall(request);
            // A synchronous call routed through Firebase Performance so the request is measured;
            // it blocks the calling thread.
            Response response = FirebasePerfOkHttpClient.execute(call);
            originalSource = response.body().source();

            tempFile = File.createTempFile("tmp","zip");
            sink = Okio.buffer(Okio.sink(tempFile));

            Buffer sinkBuffer = sink.buffer();

            int bufferSize = 8 * 1024;
            // Each pass moves up to 8 KB from the body into the sink's buffer, and emit writes it
            // to the file; read returns -1 at the end of the body.
            for (long bytesRead = originalSource.read(sinkBuffer, bufferSize);
                    bytesRead != -1;
                    bytesRead = originalSource.read(sinkBuffer, bufferSize)) {
                sink.emit();
            }
            sink.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(sink);
            IOUtils.close(originalSource);
            if (tempFile != null) {
                // The copy is only needed while reading, so it is removed whether or not copying
                // succeeded.
                tempFile.delete();
            }
        }
        return url;
    }

    /**
     * Unlike downloadAsset, this keeps the temp file and returns it, so the caller owns it and
     * must delete it; any IOException is rethrown as a new one without the original message or
     * cause.
     */
    static File downloadAssetAsFile(OkHttpClient okHttpClient, String url) throws IOException {

        File result;
        Log.d(TAG, "downloadAsset() url is: " + url);

        BufferedSource originalSource = null;
        BufferedSink sink = null;

        ResponseBody body = null;
        try {
            Request request = new Request.Builder()
                    .get()
                    .url(url).build();
            Call call = okHttpClient.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            body = response.body();
            originalSource = body.source();
            result = File.createTempFile("tmp","zip");
            sink = Okio.buffer(Okio.sink(result));
            Buffer sinkBuffer = sink.buffer();

            int bufferSize = 8 * 1024;
            for (long bytesRead = originalSource.read(sinkBuffer, bufferSize);
                 bytesRead != -1;
                 bytesRead = originalSource.read(sinkBuffer, bufferSize)) {
                sink.emit();
            }
            sink.flush();
        } catch (IOException e) {
            throw new IOException();
        } finally {
            IOUtils.close(sink);
            IOUtils.close(originalSource);
        }

        return result;
    }

    static private InputStream getCachedAsset(String url) {
        final Looper mainLooper = Looper.getMainLooper();

        final Thread mainThread = mainLooper.getThread();

        // The request below is a blocking network call, so a main-thread caller gets an Error;
        // this check sits before the try, so the catch below never sees it.
        if (mainThread == Thread.currentThread()) {
            throw new Error("Called getCachedAsset on UI thread!!!");
        }

        if(url == null) {
            return null;
        }

        InputStream result = null;
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        try {
            // Uses the field directly, the same holder that provideOkHttpGameCachingClient reads,
            // so a game fetched by preloadGame can be served from game-cache.
            Response response = FirebasePerfOkHttpClient.execute(ZalvoTixApplication.APP.getOkHttpClient().okHttpGameCachingClient.get().newCall(request));
            final ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                // The body stays open for the caller to stream; closing the wrapper closes the
                // body, and finalize closes it if the caller never did.
                result = new WrappingInputStream(body.byteStream()) {
                    private boolean mIsClosed;

                    @Override
                    public void close() throws IOException {
                        mIsClosed = true;
                        body.close();
                    }

                    @Override
                    protected void finalize() throws Throwable {
                        if(!mIsClosed) {
                            try {
                                 close();
                            } catch(Exception e) {
                                Log.e(TAG, "Error closing InputStream returned by getCachedAsset", e);
                            }
                        }
                        super.finalize();
                    }
                };
            } else {
                // A failed status can still carry a body, which is released before the failure is
                // tracked; result stays null.
                if (body != null) {
                    body.close();
                }
                trackerUtil.track("cltImgFailed");
            }

        } catch (Exception e) {
            // Any exception, not just IOException, is tracked and swallowed, leaving null.
            trackerUtil.track("cltImgExc");
            e.printStackTrace();
        }

        return result;
    }

    public OkHttpClient provideOkHttpClient() {
        return okHttpClient.get();
    }

    public OkHttpClient provideOkHttpNoRetryClient() {
        return okHttpNoRetryClient.get();
    }

    public OkHttpClient provideOkHttpCachingClient() {
        return okHttpCachingClient.get();
    }

    public OkHttpClient provideOkHttpGameCachingClient() {
        return okHttpGameCachingClient.get();
    }

    /**
     * Forwards every call to the wrapped stream, so getCachedAsset can subclass it and change only
     * close.
     */
    private static class WrappingInputStream extends InputStream {
        private final InputStream mInner;

        private WrappingInputStream(InputStream is) {
            mInner = is;
        }

        @Override
        public int available() throws IOException {
            return mInner.available();
        }

        @Override
        public int read() throws IOException {
            return mInner.read();
        }

        @Override
        public void mark(int readlimit) {
            mInner.mark(readlimit);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return mInner.read(b, off, len);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return mInner.read(b);
        }

        @Override
        public long skip(long n) throws IOException {
            return mInner.skip(n);
        }

        @Override
        public boolean markSupported() {
            return mInner.markSupported();
        }

        @Override
        public void close() throws IOException {
            mInner.close();
        }

        @Override
        public void reset() throws IOException {
            mInner.reset();
        }
    }
}
