/*
 * Downloads a collection by UUID into the collection database folder and reports size, progress,
 * completion or an error code to one listener. download enqueues LitemanApi.downloadCollection. A
 * successful response reports the total size and starts DownloadTask, which streams the body to
 * disk through saveBody on a worker thread and relays kilobyte progress to the UI thread. cancel
 * stops both the pending call and the running task, and the copy loop checks for cancellation
 * after each chunk. State is static, so one download is tracked at a time across all instances,
 * and setListener must be called first.
 */
package com.talleza.app.leitner_box.util.web;

import android.os.AsyncTask;
import android.util.Log;

import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDownloader {

    private static DownloadListener listener;
    private static DownloadTask currentTask;
    private static Call<ResponseBody> currentCall;
    private static int totalSize;
    private static String fileName;

    public void setListener(DownloadListener listener) {
        FileDownloader.listener = listener;
    }

    public void download(String CollectionUUID) {
        fileName = CollectionUUID;
        LitemanApi api = ApiClient.getRetrofit().create(LitemanApi.class);
        Call<ResponseBody> call = api.downloadCollection(CollectionUUID);
        currentCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Whole kilobytes, reported before any bytes are read; an unknown length of -1
                    // gives 0.
                    totalSize = (int) (response.body().contentLength() / 1024);
                    listener.onTotalSize(totalSize);
                    currentTask = new DownloadTask();
                    currentTask.execute(response.body());
                } else {
                    listener.onError(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("log", "error ---- onFailure");
                // A call that the user cancelled is not an error.
                if (call.isCanceled()) return;
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    listener.onError(0);
                } else {
                    listener.onError(-1);
                }
            }
        });
    }

    public void cancel() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        if (currentTask != null) {
            // Passing true also interrupts the worker thread. A cancelled task skips
            // onPostExecute, so the listener gets neither onComplete nor onError.
            currentTask.cancel(true);
        }
    }

    private static boolean downloadSucceeded;

    private static class DownloadTask extends AsyncTask<ResponseBody, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ResponseBody... bodies) {
            downloadSucceeded = saveBody(this, bodies[0]);
            return null;
        }

        /**
         * This wrapper exists because publishProgress is protected, so the outer saveBody cannot
         * call it on the task directly.
         */
        private void reportProgress(int kilobytes) {
            publishProgress(kilobytes);
        }

        @Override
        protected void onProgressUpdate(Integer... kilobytes) {
            listener.onProgress(kilobytes[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (downloadSucceeded) {
                listener.onComplete();
            } else {
                listener.onError(2);
            }
        }
    }

    private static boolean saveBody(DownloadTask task, ResponseBody body) {
        // The file name is derived from the UUID with FormatUtils.joinSecondAndFifth and placed
        // under AppConstants.litfDbPath; an existing file is overwritten.
        File destinationFile = new File(AppConstants.litfDbPath + FormatUtils.joinSecondAndFifth(fileName));
        byte[] fileReader = new byte[4096];

        // try-with-resources closes both streams on every exit, including the early return after
        // cancellation.
        try (InputStream is = body.byteStream();
             OutputStream os = new FileOutputStream(destinationFile)) {
            long fileSizeDownloaded = 0;

            while (true) {
                int read = is.read(fileReader);
                if (read == -1) {
                    break;
                }
                // A cancelled download stops here and leaves no partial file.
                if (task.isCancelled()) {
                    destinationFile.delete();
                    return false;
                }

                os.write(fileReader, 0, read);

                // Running byte count; for example three full 4096-byte chunks give 12,288 bytes,
                // reported as 12.
                fileSizeDownloaded += read;
                // progress is reported in kilobytes, on the UI thread
                task.reportProgress((int) (fileSizeDownloaded / 1024));
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface DownloadListener {
        void onTotalSize(int total);

        void onProgress(int downloaded);

        void onError(int code);

        void onComplete();
    }

}
