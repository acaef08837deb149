package com.talleza.app.leitner_box.util.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talleza.app.leitner_box.G;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fails a request at once, with NoConnectivityException, when the device has no network. A
 * READ_TIMEOUT header (milliseconds) sets that request's read timeout and is not sent on.
 */
public class ConnectivityInterceptor implements Interceptor {
    /**
     * An IOException, so OkHttp hands it to onFailure, where CollectionDownloader maps it to code
     * 0.
     */
    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("No network connection");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ConnectivityManager manager = (ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager counts as no network, and no request is sent.
        if (network == null || !network.isConnected()) throw new NoConnectivityException();
        Request request = chain.request();
        String readTimeout = request.header("READ_TIMEOUT");
        if (readTimeout == null) return chain.proceed(request);
        // The header must parse as an int, e.g. "30000" gives a 30 s read timeout for this request
        // only.
        return chain.withReadTimeout(Integer.parseInt(readTimeout.trim()), TimeUnit.MILLISECONDS)
                .proceed(request.newBuilder().removeHeader("READ_TIMEOUT").build());
    }
}
