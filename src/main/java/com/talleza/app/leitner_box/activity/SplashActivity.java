/*
 * Shows the splash layout, then after 500 ms opens MainActivity with a fade and finishes itself.
 * It also writes a version marker to shared preferences. When flavor is set to the update-service
 * value, onCreate binds an update-check service and onDestroy unbinds it; both test the same
 * field, so binding and unbinding stay paired.
 */
package com.talleza.app.leitner_box.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.farsitel.bazaar.IUpdateCheckService;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.util.update.UpdateServiceConnection;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends Activity {
    /**
     * Kept so onDestroy can unbind the same connection.
     */
    UpdateServiceConnection updateConnection;
    IUpdateCheckService updateCallback;

    private String flavor = "myket"; // "bazaar"  ,   "myket"

    private void initUpdateService() {
        Log.i("UpdateCheck", "initService()");
        // bind a new instance
        updateConnection = new UpdateServiceConnection(updateCallback);
        // The explicit package restricts binding to that app's service.
        Intent intent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        intent.setPackage("com.farsitel.bazaar");
        // bindService returns false if no matching service is found; the result is only logged.
        boolean boundValue = bindService(intent, updateConnection, BIND_AUTO_CREATE);
        Log.e("UpdateCheck", "initService() bound value: " + boundValue);
    }

    private void unbindUpdateService() {
        unbindService(updateConnection);
        updateConnection = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the screen's text uses its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences.Editor editor = G.prefs.edit();
        // When the stored marker differs from the fixed value, it is written and the update prompt
        // flag is reset to false.
        if (G.prefs.getInt("VERSION_CODE", 0) != 950) {
            editor.putInt("VERSION_CODE", 950);
            editor.putBoolean("DONT_SHOW_UPDATE", false);
            editor.apply();
        }

        // Done by a delayed handler rather than immediately so the splash stays visible for 500
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                SplashActivity.this.finish();
            }
        }, 500);

        if(flavor.equals("bazaar")) {
            Log.i("litlog", "-*-*-*-*-* flavor: bazaar");
            initUpdateService();
        }else if(flavor.equals("myket"))
            Log.i("litlog", "-*-*-*-*-* flavor: myket");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(flavor.equals("bazaar"))
            unbindUpdateService();
    }
}
