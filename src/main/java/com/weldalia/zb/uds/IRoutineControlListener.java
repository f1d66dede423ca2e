/*
 * Binder interface through which another process tells a routine to start, with an int of option
 * data, or to stop. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy. Proxy writes the interface token and arguments into a Parcel and
 * sends a one-way transaction, and Stub.onTransact reads them back in the same order and calls the
 * local implementation. When a transaction reports failure, Proxy hands the call to a process-wide
 * default implementation if one was installed.
 */
package com.weldalia.zb.uds;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRoutineControlListener extends IInterface {

    void startRoutineControl(int optionsData) throws RemoteException;

    void stopRoutineControl()throws RemoteException;

    /**
     * No-op implementation with no binder, for places where a listener is required but nothing
     * should happen.
     */
    class Default implements IRoutineControlListener {
        @Override
        public void startRoutineControl(int optionsData) throws RemoteException {

        }

        @Override
        public void stopRoutineControl() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    static abstract  class Stub extends Binder implements IRoutineControlListener {

        private static final String DESCRIPTOR = "com.weldalia.zb.uds.IRoutineControlListener";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and both Proxy and onTransact depend on
         * them, so reordering them changes what each code means on the wire.
         */
        static final int TRANSACTION_startRoutineControl = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopRoutineControl = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRoutineControlListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface means caller and object share the process, so calls go straight to
            // the object without marshalling.
            if (iin != null && iin instanceof IRoutineControlListener) {
                return (IRoutineControlListener) iin;
            }
            return new IRoutineControlListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_startRoutineControl : {
                    // Rejects a parcel whose leading token does not match DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.startRoutineControl(_arg0);
                    // Nothing is written to reply because both methods are one-way; returning true
                    // marks the code as handled.
                    return true;
                }

                case TRANSACTION_stopRoutineControl : {
                    data.enforceInterface(descriptor);
                    this.stopRoutineControl();
                    return true;
                }

                case INTERFACE_TRANSACTION : {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRoutineControlListener {
            private IBinder mRemote;
            public static IRoutineControlListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public  void startRoutineControl(int optionsData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(optionsData);
                    // FLAG_ONEWAY makes transact return without waiting for the remote method to
                    // run, so no reply parcel is needed and exceptions thrown remotely do not come
                    // back here.
                    boolean _status = this.mRemote.transact(IRoutineControlListener.Stub.TRANSACTION_startRoutineControl, _data, null, IBinder.FLAG_ONEWAY);
                    // A false status reroutes the call to the installed default implementation;
                    // with none installed the method just returns.
                    if (_status || IRoutineControlListener.Stub.getDefaultImpl() == null) return;
                    {
                        IRoutineControlListener.Stub.getDefaultImpl().startRoutineControl(optionsData);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
            @Override
            public void stopRoutineControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(IRoutineControlListener.Stub.TRANSACTION_stopRoutineControl, _data, null, IBinder.FLAG_ONEWAY);
                    if (_status || IRoutineControlListener.Stub.getDefaultImpl() == null) return;
                    IRoutineControlListener.Stub.getDefaultImpl().stopRoutineControl();
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Accepts only the first non-null implementation: null returns false and leaves it unset,
         * and a call after one was set throws.
         */
        public static boolean setDefaultImpl(IRoutineControlListener impl) {
            if (IRoutineControlListener.Stub.Proxy.sDefaultImpl == null) {
                if (impl == null) return false;
                IRoutineControlListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static IRoutineControlListener getDefaultImpl() {
            return IRoutineControlListener.Stub.Proxy.sDefaultImpl;
        }
    }
}
