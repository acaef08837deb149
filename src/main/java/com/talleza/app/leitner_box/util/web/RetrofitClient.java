package com.talleza.app.leitner_box.util.web;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Lazily builds one shared Retrofit for file downloads, under the service's address (rebuilt when
 * that setting changes); the null check is not synchronised, so concurrent first calls may build
 * two.
 */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ApiClient.getBaseUrl() + "file/")) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor())
                    .build();

            // The base URL ends with "/" as Retrofit requires for relative paths.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiClient.getBaseUrl() + "file/")
                    .client(client)
                    .callbackExecutor(ApiClient.MAIN_THREAD)
                    .build();
        }
        return retrofit;
    }
}
