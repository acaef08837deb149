package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.schedule.PackageStore;
import com.talleza.app.leitner_box.schedule.SettingsStore;

import java.lang.ref.WeakReference;

/**
 * Each task holds its own progress dialog. onPreExecute must run before doInBackground and
 * onPostExecute use it.
 */
public class AdaptCardsTask extends AsyncTask<String, Void, Void> {

    private final Callback callback;
    private final WeakReference<Activity> activityRef;
    private ProgressDialog progressDialog;

    public AdaptCardsTask(Activity activity, Callback callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        // A collected activity passes null here.
        PackageStore.adaptCards(activityRef.get(), progressDialog);
        // Server version 2 is stored after the cards are adapted.
        SettingsStore.setServerVersion(2);
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        progressDialog.dismiss();
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }

    //When start notify user Progress bar starting
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activityRef.get());
        // Throws if the activity has already been collected.
        progressDialog.setMessage(activityRef.get().getResources().getString(R.string.adapting_cards));
        progressDialog.setIndeterminate(false);
        int count = PackageStore.countCards();
        // The bar maximum is the card count.
        progressDialog.setMax(count);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public interface Callback {
        void onComplete();
    }
}
