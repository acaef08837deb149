/*
 * Posts the deck form through the shared Retrofit client and, on a successful answer, hands the
 * streamed body to a background task that copies it to a file. The listener hears onStart, then
 * onProgress for each chunk, then onSuccess or onError. The latest call and task are kept so
 * cancel can stop them. A cancelled call reports no error, and a cancelled task reports neither
 * success nor error.
 */
package com.talleza.app.leitner_box.util.web;

import android.os.AsyncTask;

import com.talleza.app.leitner_box.core.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads a shared Anki deck (the deck site's download form, posted with the deck's key) into
 * the temp folder as "<id>.apkg", telling the listener its size, its progress in bytes and the
 * file name at the end. Error codes are those of ErrorMessages (0: no connection, -1: other
 * failure, 2: the file could not be written, else the HTTP code).
 */
public class CollectionDownloader {
    public interface DownloadListener {
        void onStart(int fileSize);

        void onProgress(int currentLength);

        void onSuccess(String fileName);

        void onError(int result);
    }

    private DownloadListener listener;
    private SaveTask task;
    private Call<ResponseBody> call;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(long collectionId, String key) {
        String fileName = collectionId + ".apkg";
        call = ApiClient.getService(LitemanApi.class)
                .submitStreamed(ApiClient.getDecksUrl() + "shared/downloadDeck/" + collectionId, "Download", key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves the body null for a non-2xx answer, so the HTTP code, for
                // example 404, is passed on as the error.
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onError(response.code());
                    return;
                }
                // contentLength is -1 when the server sends no length, so onStart may get -1.
                listener.onStart((int) response.body().contentLength());
                // Retrofit delivers this callback on the main thread through ApiClient's executor,
                // which is where an AsyncTask must be started.
                task = new SaveTask(listener, fileName);
                task.execute(response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A NoConnectivityException from the interceptor maps to 0, and any other failure
                // maps to -1.
                if (!call.isCanceled()) listener.onError(t instanceof ConnectivityInterceptor.NoConnectivityException ? 0 : -1);
            }
        });
    }

    public void cancel() {
        if (call != null) call.cancel();
        if (task != null) task.cancel(true);
    }

    private static class SaveTask extends AsyncTask<ResponseBody, Void, Boolean> {
        private final DownloadListener listener;
        private final String fileName;

        SaveTask(DownloadListener listener, String fileName) {
            this.listener = listener;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(ResponseBody... bodies) {
            // The file goes into AppConstants.tempPath under the id's name and overwrites an
            // earlier download of the same deck.
            File file = new File(AppConstants.tempPath, fileName);
            try (InputStream in = bodies[0].byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read, total = 0;
                // This runs off the main thread, so onProgress is called there with the byte total
                // so far, for example 8192 after one full buffer.
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write; a cancelled task's result never reaches
                    // onPostExecute.
                    if (isCancelled()) return false;
                    out.write(buffer, 0, read);
                    total += read;
                    listener.onProgress(total);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the main thread; a read or write failure becomes error 2.
            if (saved) listener.onSuccess(fileName);
            else listener.onError(2);
        }
    }
}
