package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }


    /**
     * Every transaction to the interface should be initialised with this, since the IInterface token is written.
     */
    protected final Parcel obtainParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * data is always recycled here. On success the returned reply belongs to the caller, who must
     * recycle it. On a RuntimeException or RemoteException the reply is recycled before rethrowing.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so a remote failure
            // reaches the caller as an exception rather than as reply data.
            reply.readException();
        } catch (RemoteException | RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
