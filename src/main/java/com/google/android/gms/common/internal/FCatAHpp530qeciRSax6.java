/*
 * Binder stub for the ICertData interface. The static method turns a raw IBinder into an interface
 * object. The transaction handler maps call code 1 to a method returning an IObjectWrapper and
 * code 2 to a method returning an int, and writes each result into the reply parcel.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import unnamed.BinderStub;
import unnamed.DynamicObjectWriter;

public abstract class FCatAHpp530qeciRSax6 extends BinderStub implements V90VnCKX621z86qFI8S {
    public FCatAHpp530qeciRSax6() {
        // The descriptor passed to the base must match the one queried in the static method, or
        // local lookups will not find this object.
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static V90VnCKX621z86qFI8S CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(final IBinder binder) {
        if (binder == null) {
            return null;
        }

        // A binder from the same process hands back its own implementation directly; any other
        // binder is wrapped in a new N19EWgiq1bqVPHVW7h.
        IInterface proxy = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        return proxy instanceof V90VnCKX621z86qFI8S ? (V90VnCKX621z86qFI8S) proxy : new N19EWgiq1bqVPHVW7h(binder);
    }

    @Override
    protected final boolean CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(final int op, final Parcel parcels, final Parcel replyParcels, final int flags) throws RemoteException {
        switch (op) {
            case 1: {
                IObjectWrapper dynamic = this.LlJiODZO5UsuilPKJX6sz6rT();
                // The no-exception marker goes ahead of the payload so the reply reader sees it
                // first.
                replyParcels.writeNoException();
                DynamicObjectWriter.write(replyParcels, dynamic);
                return true;
            }
            case 2: {
                int count = this.HkyVDJY3pziChmje0CjtYh3acz();
                replyParcels.writeNoException();
                replyParcels.writeInt(count);
                return true;
            }
            // Codes other than 1 and 2 are reported as not handled.
            default: {
                return false;
            }
        }

    }

}
