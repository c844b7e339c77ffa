/*
 * Defines a Binder interface through which another process controls an accessory: listener
 * registration, wear and assistant queries, accessory control and gesture detection. Stub is the
 * service side: onTransact checks the descriptor, reads the arguments from the Parcel, calls the
 * implementing method and writes the result. Proxy is the client side: each method writes the
 * descriptor and its arguments, sends the matching transaction code and reads the reply.
 * asInterface chooses between the local object and a Proxy. Default is a no-op implementation that
 * Proxy calls fall back to once it is installed through setDefaultImpl.
 */
package com.velnenor.hostapp.xea10.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException, because a call through a Proxy crosses into another
 * process, which can die or fail.
 */
public interface IAccessoryRemoteControlService extends IInterface
{
    /**
     * The listener travels as its binder, so when the caller is in another process the service
     * receives a proxy for it.
     */
    void registerAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException;

    void unregisterAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException;

    void registerAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException;

    void unregisterAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException;

    String getApiVersion() throws RemoteException;

    boolean isAccessoryWearing() throws RemoteException;

    boolean isAssistantSettingActive() throws RemoteException;

    /**
     * The token is an IBinder sent as a strong binder; Stub hands the service the binder it reads
     * back.
     */
    boolean startAccessoryControl(IBinder token) throws RemoteException;

    boolean stopAccessoryControl() throws RemoteException;

    boolean startGestureDetection() throws RemoteException;

    boolean stopGestureDetection() throws RemoteException;

    /**
     * Extended by the service, which supplies the eleven methods; the Stub turns incoming
     * transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IAccessoryRemoteControlService
    {
        /**
         * The Proxy writes this string first into every request, and enforceInterface checks it on
         * arrival; both processes must use the same string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.velnenor.hostapp.xea10.api.IAccessoryRemoteControlService";

        /**
         * Codes 1 to 11 are shared by Proxy and onTransact; client and service must agree on each
         * number, so renumbering one side sends calls to the wrong method.
         */
        static final int TRANSACTION_registerAccessoryStatusListener = 1;

        static final int TRANSACTION_unregisterAccessoryStatusListener = 2;

        static final int TRANSACTION_registerAssistantSettingsListener = 3;

        static final int TRANSACTION_unregisterAssistantSettingsListener = 4;

        static final int TRANSACTION_getApiVersion = 5;

        static final int TRANSACTION_isAccessoryWearing = 6;

        static final int TRANSACTION_isAssistantSettingActive = 7;

        static final int TRANSACTION_startAccessoryControl = 8;

        static final int TRANSACTION_stopAccessoryControl = 9;

        static final int TRANSACTION_startGestureDetection = 10;

        static final int TRANSACTION_stopGestureDetection = 11;

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a new Proxy that forwards every call through transact.
         */
        public static IAccessoryRemoteControlService asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            // queryLocalInterface returns non-null only when the Stub lives in this process.
            IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IAccessoryRemoteControlService) {
                return (IAccessoryRemoteControlService) iface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Only the first non-null implementation is stored; later calls and null arguments return
         * false and leave the stored one in place.
         */
        public static boolean setDefaultImpl(IAccessoryRemoteControlService impl)
        {
            if (Proxy.sDefaultImpl == null && impl != null) {
                // The field is static, so the stored implementation serves every Proxy, both those
                // created later and those already in use.
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAccessoryRemoteControlService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * On the service side, the binder is this object itself.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true for each handled code; the descriptor query is answered before the switch,
         * without any interface check.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code)
            {
                case TRANSACTION_registerAccessoryStatusListener:
                {
                    // Throws SecurityException if the request's interface token differs from
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is wrapped by the listener type's asInterface before the service
                    // method sees it.
                    final IAccessoryStatusListener listener = IAccessoryStatusListener.Stub.asInterface(data.readStrongBinder());
                    // For a call from another process, this runs on a Binder thread, not on the
                    // caller's thread.
                    registerAccessoryStatusListener(listener);
                    // The success marker is written before any result, matching the Proxy, which
                    // calls readException before it reads values.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterAccessoryStatusListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final IAccessoryStatusListener listener = IAccessoryStatusListener.Stub.asInterface(data.readStrongBinder());
                    unregisterAccessoryStatusListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerAssistantSettingsListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final IAssistantSettingsListener listener = IAssistantSettingsListener.Stub.asInterface(data.readStrongBinder());
                    registerAssistantSettingsListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterAssistantSettingsListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final IAssistantSettingsListener listener = IAssistantSettingsListener.Stub.asInterface(data.readStrongBinder());
                    unregisterAssistantSettingsListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getApiVersion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final String result = getApiVersion();
                    reply.writeNoException();
                    // The string follows the success marker, which is the order in which the Proxy
                    // reads it.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isAccessoryWearing:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean result = isAccessoryWearing();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAssistantSettingActive:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean result = isAssistantSettingActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startAccessoryControl:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The token is read as a raw IBinder and handed over without wrapping.
                    final IBinder token = data.readStrongBinder();
                    final boolean result = startAccessoryControl(token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopAccessoryControl:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // stopAccessoryControl takes no arguments, so only the interface check comes
                    // before the call.
                    final boolean result = stopAccessoryControl();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startGestureDetection:
                {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean result = startGestureDetection();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopGestureDetection:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Each case returns true, telling Binder that the code was handled.
                    final boolean result = stopGestureDetection();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: holds the remote binder and turns each method into one transact call with
         * the matching code.
         */
        private static class Proxy implements IAccessoryRemoteControlService
        {
            /**
             * Fallback used when transact returns false; it is shared by all Proxy objects and set
             * only through Stub.setDefaultImpl.
             */
            public static IAccessoryRemoteControlService sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                // The remote binder is kept for the Proxy's lifetime, and asBinder returns it.
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Reports the same DESCRIPTOR that the Stub checks.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void registerAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException
            {
                // Both Parcels come from the pool and go back to it in the finally block, whether
                // the call succeeds, throws or returns through the fallback.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // When transact returns false, the call goes to the default implementation if
                    // one is set; with none set, the code reads the reply as usual.
                    if (!mRemote.transact(Stub.TRANSACTION_registerAccessoryStatusListener, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        // The return ends the call early; the finally block still recycles both
                        // Parcels.
                        Stub.getDefaultImpl().registerAccessoryStatusListener(listener);
                        return;
                    }
                    // Rethrows on this side an exception that the service wrote into the reply.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException
            {
                // Same pattern as registration: descriptor, listener binder, transact, then
                // readException.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!mRemote.transact(Stub.TRANSACTION_unregisterAccessoryStatusListener, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().unregisterAccessoryStatusListener(listener);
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

            public void registerAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!mRemote.transact(Stub.TRANSACTION_registerAssistantSettingsListener, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().registerAssistantSettingsListener(listener);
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

            public void unregisterAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!mRemote.transact(Stub.TRANSACTION_unregisterAssistantSettingsListener, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().unregisterAssistantSettingsListener(listener);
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

            public String getApiVersion() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                String result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the descriptor; the reply carries the success marker and
                    // then the string.
                    if (!mRemote.transact(Stub.TRANSACTION_getApiVersion, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        // When the fallback answers, its value is returned directly and the reply
                        // is never read.
                        return Stub.getDefaultImpl().getApiVersion();
                    }
                    reply.readException();
                    // Read after readException, in the order the Stub wrote the values.
                    result = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public boolean isAccessoryWearing() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_isAccessoryWearing, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().isAccessoryWearing();
                    }
                    reply.readException();
                    // Any non-zero int counts as true; for example, 1 gives true and 0 gives
                    // false.
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public boolean isAssistantSettingActive() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_isAssistantSettingActive, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        // Fallback answer; with Default installed, this is false.
                        return Stub.getDefaultImpl().isAssistantSettingActive();
                    }
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public boolean startAccessoryControl(IBinder token) throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The token is written without a null check or wrapping, which matches the raw
                    // read in onTransact.
                    data.writeStrongBinder(token);
                    if (!mRemote.transact(Stub.TRANSACTION_startAccessoryControl, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        // The fallback receives the same token object the caller passed.
                        return Stub.getDefaultImpl().startAccessoryControl(token);
                    }
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                // result is returned only after the Parcels are recycled in finally.
                return result;
            }

            public boolean stopAccessoryControl() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the descriptor is sent, since stopping takes no arguments.
                    if (!mRemote.transact(Stub.TRANSACTION_stopAccessoryControl, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().stopAccessoryControl();
                    }
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public boolean startGestureDetection() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(Stub.TRANSACTION_startGestureDetection, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().startGestureDetection();
                    }
                    // Rethrows a service-side exception before the result is read.
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public boolean stopGestureDetection() throws RemoteException
            {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Last transaction code, 11; the request holds just the descriptor.
                    if (!mRemote.transact(Stub.TRANSACTION_stopGestureDetection, data, reply, 0)
                        && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().stopGestureDetection();
                    }
                    reply.readException();
                    // The service's boolean comes back as 1 or 0 and is turned back into a boolean
                    // here.
                    result = (reply.readInt() != 0);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

        }
    }

    /**
     * Answers every call without any IPC: the four listener methods do nothing, getApiVersion
     * returns null and every boolean method returns false. It can be installed as the Proxy
     * fallback with setDefaultImpl.
     */
    public static class Default implements IAccessoryRemoteControlService
    {
        public IBinder asBinder()
        {
            // No binder stands behind this implementation, so none is returned.
            return null;
        }

        public void registerAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException
        {
        }

        public void unregisterAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException
        {
        }

        public void registerAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException
        {
        }

        public void unregisterAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException
        {
        }

        public String getApiVersion() throws RemoteException
        {
            // Callers that fall back to Default must handle a null version.
            return null;
        }

        public boolean isAccessoryWearing() throws RemoteException
        {
            return false;
        }

        public boolean isAssistantSettingActive() throws RemoteException
        {
            return false;
        }

        public boolean startAccessoryControl(IBinder token) throws RemoteException
        {
            // Returns false without using the token.
            return false;
        }

        public boolean stopAccessoryControl() throws RemoteException
        {
            return false;
        }

        public boolean startGestureDetection() throws RemoteException
        {
            return false;
        }

        public boolean stopGestureDetection() throws RemoteException
        {
            return false;
        }
    }
}
