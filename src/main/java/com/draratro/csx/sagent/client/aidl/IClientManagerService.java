/*
 * Defines an eighteen-call Binder contract, a Stub that receives transactions in the serving
 * process and a Proxy that sends them from a client. A client gets an instance through
 * Stub.asInterface, which returns the local object when caller and service share a process and a
 * Proxy otherwise. Each Proxy method writes the interface token and its arguments into a Parcel,
 * makes one blocking transact with a fixed code, then reads the reply. Stub.onTransact checks the
 * token, rebuilds the arguments in the same order, calls the implementation, and writes the result
 * followed by any out holder. Both processes must agree on DESCRIPTOR and on every TRANSACTION_
 * code.
 */
package com.draratro.csx.sagent.client.aidl;

/**
 * Binder interface of the client manager service (the session API that ClientManagerImpl calls and
 * ClientManagerService implements). Every method answers with an error code; out parameters are
 * filled by the service.
 */
public interface IClientManagerService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements IClientManagerService {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor here lets queryLocalInterface(DESCRIPTOR) on this binder
            // return the Stub itself. asInterface depends on that to skip parceling when caller
            // and service run in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IClientManagerService interface,
         * generating a proxy if needed.
         */
        public static IClientManagerService asInterface(android.os.IBinder obj) {
            // A null binder, such as one from a connection that has not yet been made, gives a
            // null interface, so callers must check the result before calling through it.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when the
            // binder lives in this process; for a binder from another process it returns null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local object registered under the same
            // descriptor that does not implement this interface; in that case the code falls
            // through to a Proxy.
            if (((iin != null) && iin instanceof IClientManagerService)) {
                return ((IClientManagerService) iin);
            }
            // Every call on the returned Proxy is parceled and sent through transact, even if the
            // binder later turns out to be local.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the Binder, so the object handed out by a bound service is this
            // instance.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every handled code follows one pattern: check the token, read the arguments in the
            // order the matching Proxy wrote them, call the implementation, write the exception
            // header, then write a presence flag (1 or 0) before the result and before each out
            // holder. A reader that skips or reorders any of these steps desynchronises the reply.
            switch (code) {
                // Answers the framework's descriptor query without a token check, since no
                // arguments follow.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // attach reads three values in Proxy order: the session string, a raw binder
                // passed through unchanged, and a callback binder. When the client sent a null
                // callback, readStrongBinder yields null and asInterface turns that into a null
                // callback argument.
                case TRANSACTION_attach: {
                    // enforceInterface compares the token at the head of the data with DESCRIPTOR
                    // and throws a SecurityException on mismatch, so the implementation is never
                    // called with data meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    android.os.IBinder _arg1 = data.readStrongBinder();
                    IClientManagerServiceCallback _arg2 = IClientManagerServiceCallback.Stub.asInterface(data.readStrongBinder());
                    SAgentErrorCodeParcelable _result = this.attach(_arg0, _arg1, _arg2);
                    // The exception header must come first because Proxy.readException reads it
                    // before any payload.
                    reply.writeNoException();
                    // A null result is written as a lone 0; the Proxy then skips createFromParcel
                    // and returns null to its caller.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value;
                        // whether that changes what is written is up to
                        // SAgentErrorCodeParcelable.writeToParcel.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // detach carries only the session string, and the reply holds only the error code.
                case TRANSACTION_detach: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.detach(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // isInitialized has an out argument: the caller's holder is not sent, and its new
                // contents come back after the result.
                case TRANSACTION_isInitialized: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // A fresh holder is created for every call, so the implementation starts from
                    // the holder's default state, not from any value the client had set.
                    BooleanParcelable _arg1 = new BooleanParcelable();
                    SAgentErrorCodeParcelable _result = this.isInitialized(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // The out holder is written after the result, matching the Proxy, which reads
                    // the result flag first and the holder flag second.
                    if ((_arg1 != null)) {
                        reply.writeInt(1);
                        _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // initialize sends an input parcelable behind a presence flag, so a client may
                // pass null for initParm.
                case TRANSACTION_initialize: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ServiceInitParmParcelable _arg1;
                    // A 0 flag means the Proxy was given null, and no parcelable body follows; the
                    // implementation then receives null.
                    if ((0 != data.readInt())) {
                        _arg1 = ServiceInitParmParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    SAgentErrorCodeParcelable _result = this.initialize(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // terminate carries only the session string; the reply holds only the error code.
                case TRANSACTION_terminate: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.terminate(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // getClientUpdateInfo, and the three cases after it, take only the session string
                // and reply with nothing but the error code; no other field is written back to the
                // client.
                case TRANSACTION_getClientUpdateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.getClientUpdateInfo(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same shape as getClientUpdateInfo: session in, error code out.
                case TRANSACTION_getServiceNotice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.getServiceNotice(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same shape as getClientUpdateInfo: session in, error code out.
                case TRANSACTION_getClientAppConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.getClientAppConfig(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Despite the name, the reply carries no time value, only the error code.
                case TRANSACTION_getCurrentTime: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SAgentErrorCodeParcelable _result = this.getCurrentTime(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // logging sends a JsonParcelable behind a presence flag, so a null log reaches the
                // implementation as null.
                case TRANSACTION_logging: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    JsonParcelable _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = JsonParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    SAgentErrorCodeParcelable _result = this.logging(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // getUserId fills a fresh StringParcelable that is written back after the result.
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    StringParcelable _arg1 = new StringParcelable();
                    SAgentErrorCodeParcelable _result = this.getUserId(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg1 != null)) {
                        reply.writeInt(1);
                        _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // getComponentConfig reads no session: after the token, the data holds nothing,
                // and the only values returned are the result and the filled configuration holder.
                case TRANSACTION_getComponentConfig: {
                    // The token check still applies even though no arguments follow it.
                    data.enforceInterface(DESCRIPTOR);
                    ComponentConfigParcelable _arg0 = new ComponentConfigParcelable();
                    SAgentErrorCodeParcelable _result = this.getComponentConfig(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The three preference getters share one layout: session, preferenceName and key
                // in that order, then a fresh typed holder filled by the implementation and
                // returned after the result.
                case TRANSACTION_getPrefBooleanValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    BooleanParcelable _arg3 = new BooleanParcelable();
                    SAgentErrorCodeParcelable _result = this.getPrefBooleanValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg3 != null)) {
                        reply.writeInt(1);
                        _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same layout as getPrefBooleanValue, with an IntParcelable holder.
                case TRANSACTION_getPrefIntValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    IntParcelable _arg3 = new IntParcelable();
                    SAgentErrorCodeParcelable _result = this.getPrefIntValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg3 != null)) {
                        reply.writeInt(1);
                        _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same layout as getPrefBooleanValue, with a StringParcelable holder.
                case TRANSACTION_getPrefStringValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    StringParcelable _arg3 = new StringParcelable();
                    SAgentErrorCodeParcelable _result = this.getPrefStringValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg3 != null)) {
                        reply.writeInt(1);
                        _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The boolean travels as an int; any nonzero value reads as true, so 1 becomes
                // true and 0 becomes false.
                case TRANSACTION_setPrefBooleanValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    boolean _arg3 = (0 != data.readInt());
                    SAgentErrorCodeParcelable _result = this.setPrefBooleanValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The int is read as sent, with no range check here.
                case TRANSACTION_setPrefIntValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    SAgentErrorCodeParcelable _result = this.setPrefIntValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The value is a fourth string after session, preferenceName and key; a null value
                // sent by the Proxy reads back as null.
                case TRANSACTION_setPrefStringValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    SAgentErrorCodeParcelable _result = this.setPrefStringValue(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and reports any other code as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the contract. It holds only the remote binder, so instances are cheap,
         * and each method makes exactly one synchronous transaction.
         */
        private static class Proxy implements IClientManagerService {
            /**
             * Binder of the serving process; every transact goes through it, and asBinder exposes
             * it.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                // Returning the remote binder lets the proxy be passed on in another call, where
                // it arrives as the service's binder, not as this wrapper.
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public SAgentErrorCodeParcelable attach(String session, android.os.IBinder remote, IClientManagerServiceCallback callback) throws android.os.RemoteException {
                // Both parcels come from the framework pool and must be returned with recycle,
                // which the finally block does on every path.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    // The token goes first so Stub.enforceInterface can check it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeStrongBinder(remote);
                    // A null callback is written as a null binder, which the Stub turns back into
                    // a null callback.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make this a two-way call: the thread blocks until the service
                    // replies. If the service process has died, transact throws a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_attach, _data, _reply, 0);
                    // readException rethrows any exception the serving side wrote into the reply
                    // header; only when it returns normally do the payload fields follow.
                    _reply.readException();
                    // The presence flag decides between building the result from the reply and
                    // returning null.
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws; _result was fully built before this runs, so it does
                    // not depend on the recycled reply.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable detach(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // detach sends the session string only.
                    mRemote.transact(Stub.TRANSACTION_detach, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable isInitialized(String session, BooleanParcelable initialized) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // No out value is sent, only the session; the caller's holder is filled from
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_isInitialized, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // The out holder follows the result in the reply. With flag 1, readFromParcel
                    // overwrites the caller's object, so the caller must pass a non-null holder;
                    // with flag 0 the holder is left as the caller gave it.
                    if ((0 != _reply.readInt())) {
                        initialized.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable initialize(String session, ServiceInitParmParcelable initParm) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // A null initParm is sent as a lone 0 with no body, which the Stub reads back
                    // as null.
                    if ((initParm != null)) {
                        _data.writeInt(1);
                        // Flag 0 here because the object is an argument, not a return value.
                        initParm.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable terminate(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // terminate sends the session string only.
                    mRemote.transact(Stub.TRANSACTION_terminate, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getClientUpdateInfo(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // The result is the only value returned; the call has no out holder.
                    mRemote.transact(Stub.TRANSACTION_getClientUpdateInfo, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getServiceNotice(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // Session in, error code out, like getClientUpdateInfo.
                    mRemote.transact(Stub.TRANSACTION_getServiceNotice, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getClientAppConfig(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // Session in, error code out, like getClientUpdateInfo.
                    mRemote.transact(Stub.TRANSACTION_getClientAppConfig, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getCurrentTime(String session) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // The reply holds only the error code, so the caller receives no time value
                    // from this call.
                    mRemote.transact(Stub.TRANSACTION_getCurrentTime, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable logging(String session, JsonParcelable log) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // A null log is sent as a 0 flag with no body, and the Stub passes null to the
                    // implementation.
                    if ((log != null)) {
                        _data.writeInt(1);
                        log.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_logging, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getUserId(String session, StringParcelable userId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    // Only the session is sent; the caller's userId contents stay on this side.
                    mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // With flag 1 the caller's userId holder is overwritten from the reply; it
                    // must be non-null for that read.
                    if ((0 != _reply.readInt())) {
                        userId.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getComponentConfig(ComponentConfigParcelable configuration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, since this call takes no session.
                    mRemote.transact(Stub.TRANSACTION_getComponentConfig, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // The configuration holder is filled in place when the flag is set and left as
                    // given when it is 0.
                    if ((0 != _reply.readInt())) {
                        configuration.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefBooleanValue(String session, String preferenceName, String key, BooleanParcelable value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // The three strings go in the order the Stub reads them: session,
                    // preferenceName, key.
                    mRemote.transact(Stub.TRANSACTION_getPrefBooleanValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // The Boolean holder is filled in place; it must be non-null when the reply
                    // sets the flag.
                    if ((0 != _reply.readInt())) {
                        value.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefIntValue(String session, String preferenceName, String key, IntParcelable value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // Same order as getPrefBooleanValue: session, preferenceName, key.
                    mRemote.transact(Stub.TRANSACTION_getPrefIntValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // The Int holder is overwritten only when the reply flag is 1.
                    if ((0 != _reply.readInt())) {
                        value.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable getPrefStringValue(String session, String preferenceName, String key, StringParcelable value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // Same order as getPrefBooleanValue: session, preferenceName, key.
                    mRemote.transact(Stub.TRANSACTION_getPrefStringValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // The String holder is overwritten only when the reply flag is 1.
                    if ((0 != _reply.readInt())) {
                        value.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefBooleanValue(String session, String preferenceName, String key, boolean value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // The boolean is sent as 1 or 0 because the Stub reads it with readInt and
                    // treats nonzero as true.
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setPrefBooleanValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefIntValue(String session, String preferenceName, String key, int value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // The int goes after the three strings, where the Stub expects it.
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setPrefIntValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public SAgentErrorCodeParcelable setPrefStringValue(String session, String preferenceName, String key, String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SAgentErrorCodeParcelable _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(session);
                    _data.writeString(preferenceName);
                    _data.writeString(key);
                    // The value is the fourth string; a null value is allowed and arrives as null.
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setPrefStringValue, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SAgentErrorCodeParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * The descriptor is both the interface token checked on every call and the key for the
         * in-process lookup in asInterface. Both processes must use the same string, or every
         * transaction fails its enforceInterface check.
         */
        private static final String DESCRIPTOR = "com.draratro.csx.sagent.client.aidl.IClientManagerService";
        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position. Since
         * FIRST_CALL_TRANSACTION is 1, attach is code 1 and setPrefStringValue is code 18. Both
         * processes must share this numbering; renumbering on one side only sends calls to the
         * wrong case.
         */
        static final int TRANSACTION_attach = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_detach = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isInitialized = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_initialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_terminate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getClientUpdateInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getServiceNotice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getClientAppConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getCurrentTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_logging = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        /**
         * getComponentConfig is position 11, so its code is 12.
         */
        static final int TRANSACTION_getComponentConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getPrefBooleanValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPrefIntValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getPrefStringValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setPrefBooleanValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setPrefIntValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        /**
         * The last code; a new method needs the next free position so that existing codes keep
         * their values.
         */
        static final int TRANSACTION_setPrefStringValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    }
    /**
     * Implementations may return null, which reaches the remote caller as null. The remote binder
     * and the callback are passed through as given, and the callback may be null.
     */
    SAgentErrorCodeParcelable attach(String session, android.os.IBinder remote, IClientManagerServiceCallback callback) throws android.os.RemoteException;
    SAgentErrorCodeParcelable detach(String session) throws android.os.RemoteException;
    /**
     * The initialized holder is an out argument: the caller's value is not sent, and over a Proxy
     * it is overwritten only when the service returns one.
     */
    SAgentErrorCodeParcelable isInitialized(String session, BooleanParcelable initialized) throws android.os.RemoteException;
    /**
     * initParm may be null; it is sent behind a presence flag.
     */
    SAgentErrorCodeParcelable initialize(String session, ServiceInitParmParcelable initParm) throws android.os.RemoteException;
    SAgentErrorCodeParcelable terminate(String session) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getClientUpdateInfo(String session) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getServiceNotice(String session) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getClientAppConfig(String session) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getCurrentTime(String session) throws android.os.RemoteException;
    /**
     * log may be null; it is sent behind a presence flag.
     */
    SAgentErrorCodeParcelable logging(String session, JsonParcelable log) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getUserId(String session, StringParcelable userId) throws android.os.RemoteException;
    /**
     * This is the only method without a session argument; configuration is an out holder filled
     * from the reply.
     */
    SAgentErrorCodeParcelable getComponentConfig(ComponentConfigParcelable configuration) throws android.os.RemoteException;
    /**
     * The three preference getters return their value through the out holder, not through the
     * result.
     */
    SAgentErrorCodeParcelable getPrefBooleanValue(String session, String preferenceName, String key, BooleanParcelable value) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getPrefIntValue(String session, String preferenceName, String key, IntParcelable value) throws android.os.RemoteException;
    SAgentErrorCodeParcelable getPrefStringValue(String session, String preferenceName, String key, StringParcelable value) throws android.os.RemoteException;
    /**
     * The boolean crosses the process boundary as an int, 1 for true and 0 for false.
     */
    SAgentErrorCodeParcelable setPrefBooleanValue(String session, String preferenceName, String key, boolean value) throws android.os.RemoteException;
    SAgentErrorCodeParcelable setPrefIntValue(String session, String preferenceName, String key, int value) throws android.os.RemoteException;
    SAgentErrorCodeParcelable setPrefStringValue(String session, String preferenceName, String key, String value) throws android.os.RemoteException;
}
