/*
 * Declares the remote account service and its Binder plumbing: getAccounts returns a string list,
 * and login passes app credentials, an account and a LoginCallBack through which the result is
 * delivered. Stub decodes incoming transactions 1 and 2 into those calls on the serving side,
 * while Proxy encodes them on the calling side. For login the callback travels as a binder, so the
 * service ends up holding a LoginCallBack proxy that calls back into this process.
 */
package com.es.openapi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote service reached through TjlAuthManager; the descriptor and codes 1 and 2 must match that
 * service.
 */
public interface OpenApi extends IInterface {
    public abstract List<String> getAccounts() throws RemoteException;

    public abstract void login(String appId, String appKey, String account, LoginCallBack callBack) throws RemoteException;

    public static abstract class Stub extends Binder implements OpenApi {
        private static final String DESCRIPTOR = "com.es.tjl.openapi.IOpenAPI";
        private static int TRANSACTION_getAccounts = 1;
        private static int TRANSACTION_login = 2;

        public Stub() {
            attachInterface(this, "com.es.tjl.openapi.IOpenAPI");
        }

        /**
         * Same local-or-proxy choice as LoginCallBack.Stub.asInterface: an in-process OpenApi is
         * returned directly, any other binder is wrapped, and null stays null.
         */
        public static OpenApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.es.tjl.openapi.IOpenAPI");
            if (iin == null || !(iin instanceof OpenApi)) {
                return new Proxy(obj);
            }
            return (OpenApi) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.es.tjl.openapi.IOpenAPI");
                    // The reply carries the no-exception marker first and then the list;
                    // Proxy.getAccounts reads them in that order.
                    List<String> _result = getAccounts();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.es.tjl.openapi.IOpenAPI");
                    // The three strings are read in appId, appKey, account order, then the
                    // callback binder; a null binder becomes a null callback through asInterface.
                    login(data.readString(), data.readString(), data.readString(), LoginCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.es.tjl.openapi.IOpenAPI");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements OpenApi {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            private static String getInterfaceDescriptor() {
                return "com.es.tjl.openapi.IOpenAPI";
            }

            @Override
            public final List<String> getAccounts() throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken("com.es.tjl.openapi.IOpenAPI");
                    this.remote.transact(Stub.TRANSACTION_getAccounts, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the reply; a null list written by the service
                    // comes back as null.
                    _result = _reply.createStringArrayList();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void login(String appId, String appKey, String account, LoginCallBack callBack) throws RemoteException {
                // Stays null when no callback is given; writeStrongBinder then writes a null
                // binder, which the serving Stub turns back into a null callback.
                IBinder iBinder = null;
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.es.tjl.openapi.IOpenAPI");
                    _data.writeString(appId);
                    _data.writeString(appKey);
                    _data.writeString(account);
                    if (callBack != null) {
                        iBinder = callBack.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // Waits until the service's login returns; the login outcome itself arrives
                    // through the callback binder, not in this reply.
                    this.remote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
