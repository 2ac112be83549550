package com.zm.module.walk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The step service's listener, in the shape AIDL gives it: told each new step count. */
public interface IWalkStepListener extends IInterface {
    /**
     * The service calls this on every sensor event.
     */
    void onStepChanged(long stepCount) throws RemoteException;

    abstract class Stub extends Binder implements IWalkStepListener {
        /**
         * Must match on both sides, because enforceInterface rejects any other token.
         */
        private static final String DESCRIPTOR = "com.zm.module.walk.core.IWalkStepListener";
        static final int TRANSACTION_onStepChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local stub in the same process, and otherwise a proxy.
         */
        public static IWalkStepListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWalkStepListener) return (IWalkStepListener) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onStepChanged) {
                data.enforceInterface(DESCRIPTOR);
                onStepChanged(data.readLong());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWalkStepListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStepChanged(long stepCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(stepCount);
                    // A two-way call, so the caller waits until the listener's process answers.
                    remote.transact(TRANSACTION_onStepChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
