/*
 * Defines a Binder callback contract that passes five argument-free events (wear, unwear, swing,
 * nodding, short press) from a caller to a listener, possibly in another process. On the receiving
 * side, Stub.onTransact maps each transaction code back to the matching method. On the calling
 * side, Proxy writes only the interface token into a Parcel and sends it with that method's code.
 * asInterface chooses between a same-process object and a Proxy. A process-wide default
 * implementation, kept once in Proxy.sDefaultImpl, is called by every Proxy method when the remote
 * transact returns false, and Default is an empty listener whose asBinder returns null.
 */
package com.velnenor.hostapp.xea10.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccessoryStatusListener extends IInterface
{
    void onNodding() throws RemoteException;

    void onShortPress() throws RemoteException;

    void onSwing() throws RemoteException;

    void onUnWear() throws RemoteException;

    void onWear() throws RemoteException;

    /**
     * Receiving side: subclass it and implement the five callbacks, then hand out the object as an
     * IBinder; incoming transactions arrive through onTransact.
     */
    public static abstract class Stub extends Binder implements IAccessoryStatusListener
    {
        private static final String DESCRIPTOR = "com.velnenor.hostapp.xea10.api.IAccessoryStatusListener";

        /**
         * These codes are the wire contract shared by Stub and Proxy, so both must use the same
         * numbers; for example, code 1 always dispatches to onWear, whatever order the methods are
         * declared in.
         */
        static final int TRANSACTION_onNodding = 4;

        static final int TRANSACTION_onShortPress = 5;

        static final int TRANSACTION_onSwing = 3;

        static final int TRANSACTION_onUnWear = 2;

        static final int TRANSACTION_onWear = 1;

        public Stub()
        {
            // Attaching the descriptor lets queryLocalInterface find this object, so asInterface
            // returns it directly to same-process callers instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process and implements the interface. Otherwise it returns a new Proxy that marshals
         * every call through transact.
         */
        public static IAccessoryStatusListener asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IAccessoryStatusListener) {
                return (IAccessoryStatusListener) iface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Only the first non-null implementation is kept; a later call, or a null argument, leaves
         * it unchanged and returns false.
         */
        public static boolean setDefaultImpl(IAccessoryStatusListener impl)
        {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAccessoryStatusListener getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // INTERFACE_TRANSACTION is the framework's descriptor query, and answering with
            // DESCRIPTOR lets a caller check which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code)
            {
                case TRANSACTION_onWear:
                    // enforceInterface rejects a Parcel whose token does not match DESCRIPTOR
                    // before the callback runs. Each case then writes an empty success reply, so
                    // the caller's readException returns normally.
                    data.enforceInterface(DESCRIPTOR);
                    onWear();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUnWear:
                    data.enforceInterface(DESCRIPTOR);
                    onUnWear();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSwing:
                    data.enforceInterface(DESCRIPTOR);
                    onSwing();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onNodding:
                    data.enforceInterface(DESCRIPTOR);
                    onNodding();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onShortPress:
                    data.enforceInterface(DESCRIPTOR);
                    onShortPress();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which returns false for codes
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: wraps a remote IBinder and turns each method into a synchronous transact
         * with flags 0, which blocks until the reply arrives.
         */
        private static class Proxy implements IAccessoryStatusListener
        {
            /**
             * Shared by every Proxy of this interface and set only through Stub.setDefaultImpl; it
             * stays null until then.
             */
            public static IAccessoryStatusListener sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onWear() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A false result from transact means the call was not handled remotely. Only
                    // then, and only if a default implementation is set, is the call delivered
                    // locally, and the reply is not read.
                    if (!mRemote.transact(Stub.TRANSACTION_onWear, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onWear();
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply; after
                    // writeNoException it simply returns.
                    reply.readException();
                }
                finally
                {
                    // Parcels come from a pool through obtain, so both are recycled in finally
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onUnWear() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_onUnWear, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onUnWear();
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSwing() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_onSwing, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onSwing();
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onNodding() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_onNodding, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onNodding();
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onShortPress() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_onShortPress, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onShortPress();
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op listener: each callback does nothing, and asBinder returns null, so it has no binder
     * to pass to another process.
     */
    public static class Default implements IAccessoryStatusListener
    {
        public IBinder asBinder()
        {
            return null;
        }

        public void onWear() throws RemoteException
        {
        }
        public void onUnWear() throws RemoteException
        {
        }
        public void onSwing() throws RemoteException
        {
        }
        public void onNodding() throws RemoteException
        {
        }
        public void onShortPress() throws RemoteException
        {
        }
    }
}
