package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.activity.AuthenticationActivity;
import com.talleza.app.leitner_box.activity.UserAccountActivity;

import java.util.UUID;

/**
 * The signed-in user's session, kept in the app's preferences, and the stored level code.
 */
public class AccountManager {
    /** The stored level code is the level under this affine map, so the raw level is not in prefs. */
    private static final int LEVEL_FACTOR = 7919;
    private static final int LEVEL_OFFSET = 104729;

    public static boolean isLoggedIn() {
        // Both the flag and a token are required. clearSession removes the token and sets the flag
        // false.
        return G.prefs.getBoolean("LOGGED_IN", false) && G.prefs.getString("JWT_TOKEN", null) != null;
    }

    public static void saveLoginSession(String userName, String email, String token, int logged) {
        G.prefs.edit()
                .putString("USER_NAME", userName)
                .putString("USER_EMAIL", email)
                .putString("JWT_TOKEN", token)
                .putBoolean("LOGGED_IN", logged > 0)
                .apply();
    }

    public static void clearSession() {
        G.prefs.edit().remove("USER_NAME").remove("USER_EMAIL").remove("JWT_TOKEN").putBoolean("LOGGED_IN", false).apply();
    }

    public static String getJwtToken() {
        // Gives "" when absent, whereas isLoggedIn tests for null.
        return G.prefs.getString("JWT_TOKEN", "");
    }

    public static String getUserName() {
        return G.prefs.getString("USER_NAME", "");
    }

    public static String getUserEmail() {
        return G.prefs.getString("USER_EMAIL", "");
    }

    public static void setUserEmail(String email) {
        G.prefs.edit().putString("USER_EMAIL", email).apply();
    }

    public static String getAppId() {
        return G.prefs.getString("APP_ID", "");
    }

    /** A new id for this install (32 hexadecimal digits). */
    public static String generateAppId() {
        // The 36-character UUID without its four dashes leaves 32 digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int encodeLevel(int level) {
        // Level 3 gives 3 * 7919 + 104729 = 128486. Levels above 271167 overflow int.
        return level * LEVEL_FACTOR + LEVEL_OFFSET;
    }

    public static int decodeLevel(int code) {
        // 128486 gives (128486 - 104729) / 7919 = 3. A code that encodeLevel did not make still
        // decodes, truncated toward zero.
        return (code - LEVEL_OFFSET) / LEVEL_FACTOR;
    }

    /** Stores the level the server reports (its code and hash) and makes it the app's level. */
    public static void saveHpcState(int level) {
        // commit writes to disk before returning, unlike the apply calls elsewhere.
        G.prefs.edit()
                .putInt("CODHPC", encodeLevel(level))
                .putString("HPCHSH", AppInfo.hash(Integer.toString(level)))
                .commit();
        G.refreshLevel();
    }

    /**
     * Shows the user in the drawer header; a tap opens the account screen when signed in, the
     * sign-in screen otherwise.
     */
    public static void updateDrawerHeader(Activity activity, View header) {
        TextView name = header.findViewById(R.id.txt_drawer_user_name);
        TextView email = header.findViewById(R.id.txt_drawer_user_email);
        boolean loggedIn = isLoggedIn();
        name.setText(loggedIn ? getUserName() : activity.getString(R.string.login_user));
        email.setText(loggedIn ? getUserEmail() : "");
        email.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        header.setOnClickListener(v -> {
            // This is checked at tap time, so a sign-in or sign-out since the header was drawn is
            // honoured.
            if (isLoggedIn()) {
                // The request codes 1000 and 1020 tell the two results apart.
                activity.startActivityForResult(new Intent(activity, UserAccountActivity.class), 1000);
            } else {
                activity.startActivityForResult(new Intent(activity, AuthenticationActivity.class), 1020);
            }
        });
    }
}
