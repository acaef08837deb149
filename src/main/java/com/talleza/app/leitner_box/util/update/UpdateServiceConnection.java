package com.talleza.app.leitner_box.util.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.farsitel.bazaar.IUpdateCheckService;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.core.AppInfo;

/**
 * The connection to the store's update-check service: once bound, it asks for the version the
 * store offers and records in NEW_VERSION_AVAILABLE whether it is newer than this one.
 */
public class UpdateServiceConnection implements ServiceConnection {
    private IUpdateCheckService service;

    public UpdateServiceConnection(IUpdateCheckService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The bound binder replaces the service that was given to the constructor.
        service = IUpdateCheckService.Stub.asInterface(binder);
        try {
            long offered = service.getVersionCode(G.appContext.getPackageName());
            // AppInfo.getAppVersion must parse as a whole number. The flag is true only when the
            // store offers a strictly higher code.
            G.prefs.edit().putBoolean("NEW_VERSION_AVAILABLE", offered > Long.parseLong(AppInfo.getAppVersion())).apply();
        } catch (RemoteException e) {
            // A failed remote call leaves the stored flag as it was.
            Log.e("UpdateCheck", "The store's update check failed", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
