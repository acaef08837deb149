package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.talleza.app.leitner_box.R;

/**
 * The app's page in the app store, to rate it or to update it.
 */
public class StoreUtils {
    /**
     * Opens the store app through its own URI scheme. With no app for that scheme, startActivity
     * throws and the user sees a toast instead.
     */
    public static void openAppPage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("myket://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toaster.showLongToast(activity, R.string.store_not_installed);
        }
    }
}
