/*
 * Defines the one-method Binder callback through which a login result comes back across processes,
 * in the standard AIDL layout. Stub is the receiving side: subclasses implement onLoginResult, and
 * onTransact unpacks each incoming parcel into that call. Proxy is the sending side: it packs the
 * four arguments in the fixed order int, string, int, string, and waits in transact until the
 * reply arrives. Both sides must agree on the descriptor string and on transaction code 1.
 */
package com.es.openapi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginCallBack extends IInterface {
    public abstract void onLoginResult(int state, String account, int accountId, String callBackJson) throws RemoteException;

    public static abstract class Stub extends Binder implements LoginCallBack {
        private static final String DESCRIPTOR = "com.es.tjl.openapi.ILoginCallBack";
        private static int TRANSACTION_onLoginResult = 1;

        public Stub() {
            attachInterface(this, "com.es.tjl.openapi.ILoginCallBack");
        }

        /**
         * Returns the Stub itself when the binder lives in this process and implements
         * LoginCallBack, so no parceling happens; any other non-null binder is wrapped in a Proxy,
         * and a null binder gives null.
         */
        public static LoginCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.es.tjl.openapi.ILoginCallBack");
            if (iin == null || !(iin instanceof LoginCallBack)) {
                return new Proxy(obj);
            }
            return (LoginCallBack) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from the descriptor, before
                    // any argument is read.
                    data.enforceInterface("com.es.tjl.openapi.ILoginCallBack");
                    // Reads must follow the Proxy's write order exactly; Java evaluates arguments
                    // left to right, so state, account, accountId and callBackJson are read in
                    // sequence.
                    onLoginResult(data.readInt(), data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.es.tjl.openapi.ILoginCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements LoginCallBack {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            private static String getInterfaceDescriptor() {
                return "com.es.tjl.openapi.ILoginCallBack";
            }

            @Override
            public final void onLoginResult(int state, String account, int accountId, String callBackJson) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.es.tjl.openapi.ILoginCallBack");
                    _data.writeInt(state);
                    _data.writeString(account);
                    _data.writeInt(accountId);
                    _data.writeString(callBackJson);
                    // Flags 0 make this a two-way call, so the thread waits for the receiver's
                    // reply; readException then rethrows any exception the receiver reported.
                    this.remote.transact(Stub.TRANSACTION_onLoginResult, _data
                            , _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

}
