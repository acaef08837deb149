// Stand-in for the app store's update-check service interface (an AIDL of the store, not rebuilt
// here): the version code the store offers for a package, asked over the bound service's binder.
package com.farsitel.bazaar;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateCheckService {
    long getVersionCode(String packageName) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";
        private static final int TRANSACTION_GET_VERSION_CODE = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        /**
         * A null binder still gets a proxy; generated AIDL asInterface returns null.
         */
        public static IUpdateCheckService asInterface(IBinder binder) {
            return packageName -> {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    binder.transact(TRANSACTION_GET_VERSION_CODE, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            };
        }
    }
}
