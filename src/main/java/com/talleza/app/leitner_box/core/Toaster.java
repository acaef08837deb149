/*
 * Static wrappers around Toast.makeText that show a message at once, taking a string resource id
 * or literal text, with the long or short Android duration.
 */
package com.talleza.app.leitner_box.core;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void showLongToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
