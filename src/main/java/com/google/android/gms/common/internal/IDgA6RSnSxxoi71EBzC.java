/*
 * Rebuilds an OarTG1MmkYXfZYU from a safe-parcel. It reads tagged fields in any order until the
 * end position given in the header, then passes the collected values to the constructor.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IDgA6RSnSxxoi71EBzC implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // The value returned is the position where this object's data ends, and the loop below
        // stops there.
        int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);

        // A field missing from the parcel keeps these defaults: null for the two objects and 0 for
        // the two ints.
        Account account = null;
        int sessionId = 0;
        int clientVersion = 0;
        GoogleSignInAccount googleSignInAccount = null;
        while (parcel.dataPosition() < parcelableSize) {
            int fbsHeader = SafeParcelReader.readHeader(parcel);
            // Field ids: 1 is the client version, 2 the Account, 3 the session id and 4 the
            // GoogleSignInAccount.
            switch (SafeParcelReader.getFieldId(fbsHeader)) {
                case 1:
                    clientVersion = SafeParcelReader.readInt(parcel, fbsHeader);
                    break;

                case 2:
                    account = SafeParcelReader.createParcelable(parcel, fbsHeader, Account.CREATOR);
                    break;

                case 3:
                    sessionId = SafeParcelReader.readInt(parcel, fbsHeader);
                    break;

                case 4:
                    googleSignInAccount = SafeParcelReader.createParcelable(parcel, fbsHeader, GoogleSignInAccount.CREATOR);
                    break;

                default:
                    // Skipping unknown ids lets parcels that carry extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, fbsHeader);
                    break;
            }
        }

        // Checks that reading stopped exactly at the declared end before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, parcelableSize);
        return new OarTG1MmkYXfZYU(clientVersion, account, sessionId, googleSignInAccount);
    }


    @Override
    public final Object[] newArray(int size) {
        return new OarTG1MmkYXfZYU[size];
    }
}
