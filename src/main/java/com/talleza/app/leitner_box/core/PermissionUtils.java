package com.talleza.app.leitner_box.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

/**
 * Runtime permissions. The app keeps its files in its own folders on external storage, which
 * need no storage permission from Android 10 on, so there the storage permission counts as held.
 */
public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        boolean storage = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission);
        // Android 10 is API level 29 (Q).
        if (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return ContextCompat.checkSelfPermission(G.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission, telling the user why; the answer comes to the activity. */
    public static void requestPermission(Context context, String permission, int requestCode, String reason) {
        // The reason is shown on every request, before the system dialog.
        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
        // A context that isn't an activity only shows the message, and nothing is asked.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }

    /** Tells the user when a permission was refused. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One message however many were refused. An empty result, as from a cancelled request,
        // shows none.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(G.appContext, R.string.permission_denied, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
