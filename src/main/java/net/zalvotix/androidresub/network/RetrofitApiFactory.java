/*
 * Creates Retrofit service proxies from one shared Retrofit instance held by an enum singleton.
 * That instance combines a base host, an RxJava2 call adapter, an HTTP client and a Jackson
 * converter.
 */
package net.zalvotix.androidresub.network;

import net.zalvotix.androidresub.http.Client;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitApiFactory {

  public static <S> S create(final Class<S> serviceClass) {
    Retrofit retrofit = RetrofitHolder.INSTANCE.get();
    return retrofit.create(serviceClass);
  }

  public enum RetrofitHolder {
    INSTANCE;

    /**
     * Runs once, when the enum is first initialized, so the base URL and client stay fixed for the
     * life of the process.
     */
    private Retrofit value = new Retrofit.Builder().baseUrl(Client.host("https://api.example"))
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .client(Client.get(false, false))
          .addConverterFactory(JacksonConverterFactory.create(JacksonMapperFactory.create()))
          .build();

    public Retrofit get() {
      return value;
    }
  }
}
