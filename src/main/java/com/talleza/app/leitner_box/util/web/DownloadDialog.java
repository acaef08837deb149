/*
 * Downloads a file by URL and saves it to a given path while a modal horizontal progress dialog
 * shows kilobytes written. download enqueues a streamed GET through FileApi. A successful response
 * records the size and hands the body to DownloadDialogTask. Its onPreExecute builds the dialog,
 * doInBackground calls saveBody on a worker thread, and onPostExecute dismisses the dialog and
 * reports to the listener. Every field is static, so all instances share one listener, activity,
 * dialog and file name, and setListener must be called before download. onError receives an HTTP
 * status, 0 for no connectivity, -1 for other request failures or 2 for a failed save.
 */
package com.talleza.app.leitner_box.util.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.talleza.app.leitner_box.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadDialog {
    private static ProgressDialog progressDialog;
    private static DownloadDialogListener listener;
    /**
     * Held weakly so a pending download does not keep a finished activity alive; if it has been
     * collected, onPreExecute drops the download.
     */
    private static WeakReference<Activity> activityRef;
    private static boolean isSuccess;
    private static int totalSize;
    private static String fileName;

    /**
     * Replaces the activity for every instance, since activityRef is static; the next download's
     * dialog uses the most recently constructed activity.
     */
    public DownloadDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }


    public void setListener(DownloadDialogListener listener) {
        DownloadDialog.listener = listener;
    }

    public void download(String path, String fileName) {
        DownloadDialog.fileName = fileName;
        FileApi api = RetrofitClient.getRetrofit().create(FileApi.class);
        Call<ResponseBody> call = api.getFile(path);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The size in whole kilobytes becomes the dialog's maximum; for example
                    // 5,000,000 bytes gives 4882. An unknown length of -1 divides to 0.
                    totalSize = (int) (response.body().contentLength() / 1024);
                    new DownloadDialogTask().execute(response.body());
                } else {
                    listener.onError(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("log", "error ---- onFailure");
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    listener.onError(0);
                } else {
                    listener.onError(-1);
                }
            }
        });
    }

    private static class DownloadDialogTask extends AsyncTask<ResponseBody, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();
            if (activity == null) {
                // A cancelled AsyncTask gets no onPostExecute, so in this case no dialog is shown
                // and the listener receives no callback.
                cancel(false);
                return;
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.downloading_file));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(totalSize);
            progressDialog.setProgressNumberFormat("%1d KB / %2d KB");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(ResponseBody... bodies) {
            // Runs on the worker thread; AsyncTask makes isSuccess as written here visible to
            // onPostExecute, which reads it instead of a return value.
            isSuccess = saveBody(bodies[0], fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();
            if (isSuccess) {
                listener.onComplete();
            } else {
                // 2 is the save-failure code that ErrorMessages.getDownloadErrorMessage maps to
                // file_saving_error.
                listener.onError(2);
            }
        }
    }

    private static boolean saveBody(ResponseBody body, String fileName) {
        try {
            // fileName is used as the full destination path, and FileOutputStream overwrites any
            // existing file there.
            File destinationFile = new File(fileName);
            InputStream is = null;
            OutputStream os = null;

            try {
                byte[] fileReader = new byte[4096];
                long fileSizeDownloaded = 0;
                is = body.byteStream();
                os = new FileOutputStream(destinationFile);

                while (true) {
                    int read = is.read(fileReader);
                    if (read == -1) {
                        break;
                    }

                    os.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    // Progress is the running count in whole kilobytes, so it matches the dialog's
                    // KB maximum; after 10,240 bytes it is 10.
                    progressDialog.setProgress((int) (fileSizeDownloaded / 1024));
                }
                os.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface DownloadDialogListener {
        void onError(int code);

        void onComplete();
    }

}
