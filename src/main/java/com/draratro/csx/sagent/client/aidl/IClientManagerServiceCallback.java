/*
 * Defines a Binder callback contract through which another process reports that initialization
 * completed, reports an error, or delivers JSON-wrapped data: update info, supported languages,
 * notices, app config, service status and current time. A holder of a remote IBinder gets a Proxy
 * from Stub.asInterface. Each Proxy method writes the interface token, a presence flag and the
 * parcelable into a Parcel, then transacts with a fixed code. On the receiving side,
 * Stub.onTransact checks the token, rebuilds the argument with the matching CREATOR and calls the
 * subclass's method. Both sides must agree on the codes and the flag-then-body layout, so a new
 * method needs a new code and a new case together.
 */
package com.draratro.csx.sagent.client.aidl;

/**
 * Callback interface for the client manager service.
 */
public interface IClientManagerServiceCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements IClientManagerServiceCallback {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this same
            // Binder return it, which lets asInterface hand in-process callers the object itself
            // instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IClientManagerServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IClientManagerServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a proxy, so callers must check the result
            // before calling through it.
            if ((obj == null)) {
                return null;
            }
            // When the binder belongs to this process and was attached under the same descriptor,
            // the local object is returned and calls run directly with no parceling; otherwise the
            // binder is remote and gets wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof IClientManagerServiceCallback)) {
                return ((IClientManagerServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        /**
         * The stub is its own binder, so passing it to another process sends this object, which
         * later receives calls through onTransact.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming call by its transaction code. Every case except
         * INTERFACE_TRANSACTION first calls enforceInterface, which rejects a parcel whose token
         * is not DESCRIPTOR. It then reads the argument, calls the local implementation and writes
         * an empty no-exception reply, which the caller's readException consumes.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // This is the framework's descriptor query; it answers with DESCRIPTOR and, unlike
                // the method cases, does no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInitializeCompleted: {
                    // onInitializeCompleted has no arguments, so after the token check nothing
                    // more is read from the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    this.onInitializeCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    SAgentErrorCodeParcelable _arg0;
                    // The int before each parcelable is the presence flag written by the Proxy.
                    // Zero means the caller passed null and no body follows; any other value means
                    // the body follows and is rebuilt by the type's CREATOR. For example,
                    // Proxy.onError(null) writes 0, so _arg0 stays null and onError receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = SAgentErrorCodeParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClientUpdateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    // Same flag-then-body layout as onError; a JsonParcelable body is its class
                    // name string followed by its JSON string.
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onClientUpdateInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLanguageSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onLanguageSupport(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceNotice: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onServiceNotice(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClientAppConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onClientAppConfig(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The argument read here arrives from Proxy.onServiceStatus, whose parameter is
                // named userLanguageStatus; only the transaction code links the two.
                case TRANSACTION_onServiceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onServiceStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCurrentTime: {
                    data.enforceInterface(DESCRIPTOR);
                    JsonParcelable _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCurrentTime(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards each call across mRemote. asInterface creates
         * it only when the binder has no local object under DESCRIPTOR.
         */
        private static class Proxy implements IClientManagerServiceCallback {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy itself, so identity
                // checks between callbacks should compare asBinder() results.
                return mRemote;
            }
            /**
             * Reports the same descriptor string that every call writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void onInitializeCompleted() throws android.os.RemoteException {
                // Both parcels come from a pool through obtain and are handed back in the finally
                // block, so they are recycled even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous two-way call. The thread blocks until the
                    // other side's onTransact returns, and readException then rethrows any
                    // exception recorded in the reply.
                    mRemote.transact(Stub.TRANSACTION_onInitializeCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onError(SAgentErrorCodeParcelable error) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes presence flag 1 followed by the body, or 0 alone for null; this order
                    // must match what onTransact reads for TRANSACTION_onError.
                    if ((error != null)) {
                        _data.writeInt(1);
                        error.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onClientUpdateInfo(JsonParcelable updateInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is encoded as flag 0 with no body, and the stub turns it back into a
                    // null argument.
                    if ((updateInfo != null)) {
                        _data.writeInt(1);
                        updateInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onClientUpdateInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onLanguageSupport(JsonParcelable languagesupport) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the other methods, sent under the onLanguageSupport code.
                    if ((languagesupport != null)) {
                        _data.writeInt(1);
                        languagesupport.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onLanguageSupport, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onServiceNotice(JsonParcelable serviceNotice) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding, sent under the onServiceNotice code.
                    if ((serviceNotice != null)) {
                        _data.writeInt(1);
                        serviceNotice.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onServiceNotice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onClientAppConfig(JsonParcelable clientAppConfig) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding, sent under the onClientAppConfig code.
                    if ((clientAppConfig != null)) {
                        _data.writeInt(1);
                        clientAppConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onClientAppConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onServiceStatus(JsonParcelable userLanguageStatus) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Although this parameter is named userLanguageStatus, it is sent under
                    // TRANSACTION_onServiceStatus, and the receiver delivers it to
                    // onServiceStatus.
                    if ((userLanguageStatus != null)) {
                        _data.writeInt(1);
                        userLanguageStatus.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onServiceStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onCurrentTime(JsonParcelable serverCurrentTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding, sent under the onCurrentTime code.
                    if ((serverCurrentTime != null)) {
                        _data.writeInt(1);
                        serverCurrentTime.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onCurrentTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Every proxy call writes this string as the interface token, and enforceInterface checks
         * it on receipt, so both processes must use the identical value.
         */
        private static final String DESCRIPTOR = "com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback";
        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, and a proxy and a
         * stub match methods only by this number. Renumbering or reordering them routes calls to
         * the wrong method between processes built with different numbering.
         */
        static final int TRANSACTION_onInitializeCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onClientUpdateInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onLanguageSupport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onServiceNotice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onClientAppConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onServiceStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onCurrentTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }
    /** Notified when the initialization is completed. */
    void onInitializeCompleted() throws android.os.RemoteException;
    /**
     * Notified when an error occurred.
     */
    void onError(SAgentErrorCodeParcelable error) throws android.os.RemoteException;
    /**
     * Notified with client update information.
     * @param jsonParcelable serialized update information, or null
     */
    void onClientUpdateInfo(JsonParcelable jsonParcelable) throws android.os.RemoteException;
    /**
     * Notified with the supported languages.
     * @param jsonParcelable serialized language support data, or null
     */
    void onLanguageSupport(JsonParcelable jsonParcelable) throws android.os.RemoteException;
    /**
     * Notified with a service notice.
     * @param jsonParcelable serialized service notice, or null
     */
    void onServiceNotice(JsonParcelable jsonParcelable) throws android.os.RemoteException;
    /**
     * Notified with the client app configuration.
     * @param jsonParcelable serialized client app configuration, or null
     */
    void onClientAppConfig(JsonParcelable jsonParcelable) throws android.os.RemoteException;
    /**
     * Notified with the service status.
     * @param jsonParcelable serialized service status, or null
     */
    void onServiceStatus(JsonParcelable jsonParcelable) throws android.os.RemoteException;
    /**
     * Notified with the server current time.
     * @param jsonParcelable serialized current time, or null
     */
    void onCurrentTime(JsonParcelable jsonParcelable) throws android.os.RemoteException;
}
