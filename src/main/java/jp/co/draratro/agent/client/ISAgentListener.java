/*
 * Binder interface for a listener that can be called across processes. Stub is the receiving side:
 * onTransact reads the transaction code and parcel, then calls the abstract getClientEvent or
 * onSAgentEvent. Proxy is the calling side: it writes the arguments into a parcel and sends them
 * to the remote binder. getClientEvent waits for a reply Bundle, while onSAgentEvent is one-way
 * and returns at once. A Bundle is always sent behind an int flag, 1 when present and 0 for null.
 */
package jp.co.draratro.agent.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISAgentListener extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISAgentListener
    {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both ends must hold the same string.
         */
        private static final String DESCRIPTOR = "jp.co.draratro.agent.client.ISAgentListener";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface can find it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.co.draratro.agent.client.ISAgentListener
         * interface, generating a proxy if needed.
         */
        public static ISAgentListener asInterface(IBinder obj)
        {
            // A null binder gives a null listener rather than a proxy.
            if ((obj == null))
            {
                return null;
            }
            // When the binder lives in this process the real object is returned and calls skip
            // parcelling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISAgentListener)))
            {
                return ((ISAgentListener)iin);
            }
            // Otherwise every call goes through a Proxy that marshals into parcels.
            return new ISAgentListener.Stub.Proxy(obj);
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
            // Answers a descriptor query from the framework with this interface's name.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getClientEvent:
            {
                // Rejects a parcel whose interface token does not match the descriptor.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                Bundle _result = this.getClientEvent(_arg0);
                reply.writeNoException();
                // Writes 1 then the Bundle, or only 0 for null; Proxy.getClientEvent reads in that
                // same order.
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
            // One-way call: nothing is written to reply, since the caller sent none.
            case TRANSACTION_onSAgentEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0;
                // The leading int says whether a Bundle follows; 0 means the listener receives
                // null.
                if ((0 != data.readInt()))
                {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg0 = null;
                }
                this.onSAgentEvent(_arg0);
                return true;
            }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The offsets fix each method's code; caller and receiver must use the same numbering or
         * calls land on the wrong method.
         */
        static final int TRANSACTION_getClientEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSAgentEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements ISAgentListener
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
            public Bundle getClientEvent(int clientEventId) throws RemoteException
            {
                // Both parcels come from a pool and are handed back in the finally block, even if
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientEventId);
                    // Flags 0 means this blocks until the remote side has written its reply.
                    mRemote.transact(TRANSACTION_getClientEvent, _data, _reply, 0);
                    // Rethrows an exception the remote side reported; after writeNoException it
                    // returns quietly.
                    _reply.readException();
                    // Reads the presence flag before the Bundle, mirroring the write order in
                    // onTransact.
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

            @Override
            public void onSAgentEvent(Bundle eventInfo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((eventInfo != null))
                    {
                        _data.writeInt(1);
                        eventInfo.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply parcel: the call returns without waiting and
                    // no remote exception comes back.
                    mRemote.transact(TRANSACTION_onSAgentEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }

    public Bundle getClientEvent(int clientEventId) throws RemoteException;
    public void onSAgentEvent(Bundle eventInfo) throws RemoteException;
}
