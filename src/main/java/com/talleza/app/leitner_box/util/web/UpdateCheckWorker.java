/*
 * Makes one blocking call to the server with this build's version code, reads the "versions" array
 * from the JSON answer and returns it as work output. A missing body or any exception fails the
 * work with no output.
 */
package com.talleza.app.leitner_box.util.web;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talleza.app.leitner_box.core.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Asks the server for the versions newer than this one. Outputs IS_NEW_VERSION_AVAILABLE and
 * NEW_VERSIONS (the versions as a JSON array, newest last).
 */
public class UpdateCheckWorker extends Worker {
    public UpdateCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // parseInt needs an integer version string; a NumberFormatException lands in the catch
            // below.
            Response<ResponseBody> response = ApiClient.getService(LitemanApi.class)
                    .getAppVersion(Integer.parseInt(AppInfo.getAppVersion())).execute();
            // Retrofit gives no body for a non-2xx answer, so server errors end here.
            if (response.body() == null) return Result.failure();
            JSONArray versions = new JSONObject(response.body().string()).getJSONArray("versions");
            return Result.success(new Data.Builder()
                    .putBoolean("IS_NEW_VERSION_AVAILABLE", versions.length() > 0)
                    .putString("NEW_VERSIONS", versions.toString())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
