/*
 * Defines a one-method Binder callback that carries a single boolean to a listener, possibly in
 * another process. Proxy writes the interface token and then the boolean as an int.
 * Stub.onTransact checks the token, reads the int back and calls onAssistantChanged on the local
 * implementation. asInterface chooses between a same-process object and a Proxy, a default
 * implementation kept once in Proxy.sDefaultImpl receives the call when transact returns false,
 * and Default ignores the call and has no binder.
 */
package com.velnenor.hostapp.xea10.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAssistantSettingsListener extends IInterface
{
    void onAssistantChanged(boolean b) throws RemoteException;

    public static abstract class Stub extends Binder implements IAssistantSettingsListener
    {
        private static final String DESCRIPTOR = "com.velnenor.hostapp.xea10.api.IAssistantSettingsListener";

        /**
         * Must match on both sides, because Proxy sends this code and onTransact dispatches on it.
         */
        static final int TRANSACTION_onAssistantChanged = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAssistantSettingsListener asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IAssistantSettingsListener) {
                return (IAssistantSettingsListener) iface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Keeps only the first non-null implementation; otherwise it returns false and changes
         * nothing.
         */
        public static boolean setDefaultImpl(IAssistantSettingsListener impl)
        {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAssistantSettingsListener getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code)
            {
                case TRANSACTION_onAssistantChanged:
                    data.enforceInterface(DESCRIPTOR);
                    final boolean b;
                        // Any non-zero int reads as true, so the 1 that Proxy writes for true and
                        // the 0 for false come back exactly.
                        b = (data.readInt() != 0);
                    onAssistantChanged(b);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAssistantSettingsListener
        {
            public static IAssistantSettingsListener sDefaultImpl;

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

            public void onAssistantChanged(boolean b) throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as an int, 1 for true and 0 for false, after the token,
                    // which is the same order onTransact reads them in.
                    data.writeInt(b ? 1 : 0);
                    // If transact returns false and a default implementation is set, that
                    // implementation gets the same boolean and the reply is skipped.
                    if (!mRemote.transact(Stub.TRANSACTION_onAssistantChanged, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onAssistantChanged(b);
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    // Both pooled Parcels are recycled even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IAssistantSettingsListener
    {
        public IBinder asBinder()
        {
            return null;
        }

        public void onAssistantChanged(boolean b) throws RemoteException
        {
        }
    }
}
