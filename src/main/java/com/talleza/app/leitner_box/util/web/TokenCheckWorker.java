package com.talleza.app.leitner_box.util.web;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talleza.app.leitner_box.core.AccountManager;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Asks the server whether the signed-in user's session still stands. Its output IS_TOKEN_VALID is
 * false only when the server refuses the session; without an answer it stays true.
 */
public class TokenCheckWorker extends Worker {
    public TokenCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // It stays true on any exception, so being offline never marks the session invalid.
        boolean valid = true;
        try {
            Response<ResponseBody> response = ApiClient.getService(LitemanApi.class)
                    .checkUser(AccountManager.getUserName(), "Bearer " + AccountManager.getJwtToken()).execute();
            // A body is read whatever the status. errorCode -1 means the session stands, and any
            // other value means it is refused.
            if (response.body() != null) {
                valid = new JSONObject(response.body().string()).getInt("errorCode") == -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The work always succeeds, and the verdict is in the output data.
        return Result.success(new Data.Builder().putBoolean("IS_TOKEN_VALID", valid).build());
    }
}
