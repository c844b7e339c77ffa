/*
 * Binder interface to a service that listeners register with and exchange event Bundles through.
 * The caller's Proxy packs each call into a parcel with the interface token first, then the
 * arguments in a fixed order; the service's Stub unpacks them in the same order in onTransact and
 * calls the abstract method. register, unregister and getSAgentEvent wait for a reply, while
 * onClientEvent is one-way. Listeners travel as binders and are turned back into ISAgentListener
 * objects on the receiving side, so the service can call them in turn.
 */
package jp.co.draratro.agent.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISAgentService extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISAgentService
    {
        /**
         * Shared token that both Proxy and Stub must agree on; enforceInterface fails when it
         * differs.
         */
        private static final String DESCRIPTOR = "jp.co.draratro.agent.client.ISAgentService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Makes queryLocalInterface return this object to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.co.draratro.agent.client.ISAgentService
         * interface, generating a proxy if needed.
         */
        public static ISAgentService asInterface(IBinder obj)
        {
            // No binder, no service object: callers get null.
            if ((obj == null))
            {
                return null;
            }
            // A same-process service is used directly instead of being wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISAgentService)))
            {
                return ((ISAgentService)iin);
            }
            // A remote service is reached through a new Proxy on each call of asInterface.
            return new ISAgentService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            // Replies with the descriptor when the framework asks which interface this binder
            // serves.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerSAgentListener:
            {
                data.enforceInterface(DESCRIPTOR);
                ISAgentListener _arg0;
                // Turns the received binder into a listener; a remote listener becomes an
                // ISAgentListener proxy, and a null binder becomes null.
                _arg0 = ISAgentListener.Stub.asInterface(data.readStrongBinder());
                String _arg1;
                // Read after the binder because Proxy writes the binder first and the package name
                // second.
                _arg1 = data.readString();
                this.registerSAgentListener(_arg0, _arg1);
                // Marks success so the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterSAgentListener:
            {
                data.enforceInterface(DESCRIPTOR);
                ISAgentListener _arg0;
                // Same conversion as for register; the implementation gets a listener object, not
                // a raw binder.
                _arg0 = ISAgentListener.Stub.asInterface(data.readStrongBinder());
                this.unregisterSAgentListener(_arg0);
                reply.writeNoException();
                return true;
            }
            // One-way: no reply is written.
            case TRANSACTION_onClientEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0;
                // The int flag comes first; 0 means onClientEvent receives null.
                if ((0 != data.readInt()))
                {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg0 = null;
                }
                this.onClientEvent(_arg0);
                return true;
            }
            case TRANSACTION_getSAgentEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                Bundle _result = this.getSAgentEvent(_arg0);
                reply.writeNoException();
                // Sends 1 then the Bundle, or just 0, so the proxy knows whether a Bundle follows.
                if ((_result != null))
                {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else
                {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Codes not listed here are left to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are the call's position from FIRST_CALL_TRANSACTION, 0 to 3; reordering them on
         * one side only misroutes calls.
         */
        static final int TRANSACTION_registerSAgentListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterSAgentListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onClientEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSAgentEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static class Proxy implements ISAgentService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void registerSAgentListener(ISAgentListener listener, String packageName) throws RemoteException
            {
                // Pooled parcels, given back in the finally block whatever happens during
                // transact.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than failing here.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    _data.writeString(packageName);
                    // Blocks until the service has handled the registration.
                    mRemote.transact(TRANSACTION_registerSAgentListener, _data, _reply, 0);
                    // Brings back an exception thrown on the service side.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterSAgentListener(ISAgentListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener's binder is sent again so the service can match it against the
                    // one it registered.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterSAgentListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClientEvent(Bundle eventInfo) throws RemoteException
            {
                // No reply parcel is needed because the call is one-way.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((eventInfo != null))
                    {
                        // Flag 1 announces a Bundle; a null eventInfo is sent as flag 0 with
                        // nothing after it.
                        _data.writeInt(1);
                        eventInfo.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Returns without waiting for the service, so its failures do not reach this
                    // caller.
                    mRemote.transact(TRANSACTION_onClientEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSAgentEvent(int sAgentEventId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The event id is the only argument; the service answers with a Bundle or
                    // null.
                    _data.writeInt(sAgentEventId);
                    mRemote.transact(TRANSACTION_getSAgentEvent, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, so no Bundle is read.
                    if ((0 != _reply.readInt()))
                    {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Methods the service implements and the proxy forwards; each may throw RemoteException when
     * the call across processes fails.
     */
    public void registerSAgentListener(ISAgentListener listener, String packageName) throws RemoteException;
    public void unregisterSAgentListener(ISAgentListener listener) throws RemoteException;
    public void onClientEvent(Bundle eventInfo) throws RemoteException;
    public Bundle getSAgentEvent(int sAgentEventId) throws RemoteException;
}
