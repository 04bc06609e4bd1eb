// Stand-in for com.google.firebase:firebase-perf's FirebasePerfOkHttpClient: the served artifact
// drags in unserved dependencies. Without performance monitoring it hands the call on to OkHttp.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
