package com.talleza.app.leitner_box.util.web;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Lazily builds one shared Retrofit for file downloads; the null check is not synchronised, so
 * concurrent first calls may build two.
 */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor())
                    .build();

            // The base URL ends with "/" as Retrofit requires for relative paths.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://app-server.example/file/")
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
