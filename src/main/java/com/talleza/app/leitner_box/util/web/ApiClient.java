package com.talleza.app.leitner_box.util.web;

import android.os.Handler;
import android.os.Looper;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of the app's web service. Its address is the setting SERVER_URL (by default the
 * string server_url), so a run can point the app at any server.
 */
public class ApiClient {
    private static Retrofit retrofit;
    /** Answers reach their callbacks on the main thread, wherever Retrofit runs. */
    static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /** The service's address, ending in "/". */
    public static String getBaseUrl() {
        return G.prefs.getString("SERVER_URL", G.appContext.getString(R.string.server_url));
    }

    /** The address of the shared Anki deck pages, ending in "/" (setting DECKS_URL). */
    public static String getDecksUrl() {
        return G.prefs.getString("DECKS_URL", G.appContext.getString(R.string.decks_url));
    }

    /**
     * Synchronized, because workers and the main thread may ask at once and must share one
     * instance.
     */
    public static synchronized Retrofit getRetrofit() {
        // The client is rebuilt when SERVER_URL changes, so a new address takes effect on the next
        // call. The comparison is with Retrofit's printed URL, so the setting should end in "/" as
        // that form does.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getClient() {
        return getRetrofit();
    }

    public static <T> T getService(Class<T> service) {
        // Each call makes a new service proxy on the current client.
        return getRetrofit().create(service);
    }
}
