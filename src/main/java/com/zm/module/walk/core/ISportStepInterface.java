package com.zm.module.walk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The step service's interface, in the shape AIDL gives it: today's count, the initial step, the step listener. */
public interface ISportStepInterface extends IInterface {
    int getCurrentTimeSportStep() throws RemoteException;

    void setInitStep(long step) throws RemoteException;

    void setWalkReceiveNotify(IWalkStepListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        /**
         * Both sides must use this exact descriptor, because enforceInterface rejects a call whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.zm.module.walk.core.ISportStepInterface";
        /**
         * The codes follow the order of the methods. Changing them on one side only sends calls to
         * the wrong method.
         */
        static final int TRANSACTION_getCurrentTimeSportStep = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setInitStep = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setWalkReceiveNotify = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this stub directly in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it lives in this process, else a proxy that calls it through the binder. */
        public static ISportStepInterface asInterface(IBinder obj) {
            // A null binder gives null.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISportStepInterface) return (ISportStepInterface) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getCurrentTimeSportStep:
                    // Each case reads the arguments in the order the proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    int step = getCurrentTimeSportStep();
                    // writeNoException comes before the result, to match the proxy's readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(step);
                    return true;
                case TRANSACTION_setInitStep:
                    data.enforceInterface(DESCRIPTOR);
                    setInitStep(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setWalkReceiveNotify:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller becomes a null listener, and that clears the
                    // service's listener.
                    setWalkReceiveNotify(IWalkStepListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder, which answers its own codes such as the
                    // interface query.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISportStepInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * data is recycled in every case, and reply only on failure. On success the caller
             * must read and recycle reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes a two-way call that blocks until the service answers.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request starts with the token that onTransact checks.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int getCurrentTimeSportStep() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCurrentTimeSportStep, request());
                int step = reply.readInt();
                reply.recycle();
                return step;
            }

            @Override
            public void setInitStep(long step) throws RemoteException {
                Parcel data = request();
                data.writeLong(step);
                call(TRANSACTION_setInitStep, data).recycle();
            }

            @Override
            public void setWalkReceiveNotify(IWalkStepListener listener) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(TRANSACTION_setWalkReceiveNotify, data).recycle();
            }
        }
    }
}
