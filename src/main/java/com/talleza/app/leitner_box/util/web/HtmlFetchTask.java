/*
 * Downloads and parses an HTML page off the UI thread with Jsoup. onStart runs before the request.
 * Then, unless the task is cancelled, onPostExecute calls onSuccess with the parsed document or
 * onFailure when the fetch returned null.
 */
package com.talleza.app.leitner_box.util.web;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;

public class HtmlFetchTask extends AsyncTask<String, Void, Document> {
    private final FetchListener listener;

    public HtmlFetchTask(FetchListener listener) {
        this.listener = listener;
    }

    @Override
    protected Document doInBackground(String... strings) {
        // Only the first argument is used; any further URLs passed to execute are ignored.
        String urlStr = strings[0];
        try {
            // 10 second timeout (certificates are validated); any IOException, including timeout, becomes a null result and is
            // reported as onFailure.
            return Jsoup.connect(urlStr)
                    .timeout(10000)
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected void onPostExecute(Document doc) {
        if (doc == null) {
            listener.onFailure();
        } else {
            listener.onSuccess(doc);
        }
    }

    public interface FetchListener {
        void onStart();

        void onSuccess(Document doc);

        void onFailure();
    }
}
