package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IDgA6RSnSxxoi71EBzC implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int parcelableSize = SafeParcelReader.LlJiODZO5UsuilPKJX6sz6rT(parcel);

        Account account = null;
        int sessionId = 0;
        int clientVersion = 0;
        GoogleSignInAccount googleSignInAccount = null;
        while (parcel.dataPosition() < parcelableSize) {
            int fbsHeader = SafeParcelReader.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(parcel);
            switch (SafeParcelReader.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(fbsHeader)) {
                case 1:
                    clientVersion = SafeParcelReader.JtshYtvoWG16drBwzc1(parcel, fbsHeader);
                    break;

                case 2:
                    account = SafeParcelReader.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(parcel, fbsHeader, Account.CREATOR);
                    break;

                case 3:
                    sessionId = SafeParcelReader.JtshYtvoWG16drBwzc1(parcel, fbsHeader);
                    break;

                case 4:
                    googleSignInAccount = SafeParcelReader.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(parcel, fbsHeader, GoogleSignInAccount.CREATOR);
                    break;

                default:
                    SafeParcelReader.WnL6Ns49ZH8Lgadrjk(parcel, fbsHeader);
                    break;
            }
        }

        SafeParcelReader.aJh1VXsKYdvOweKRmH57QbOhkws(parcel, parcelableSize);
        return new OarTG1MmkYXfZYU(clientVersion, account, sessionId, googleSignInAccount);
    }


    @Override
    public final Object[] newArray(int size) {
        return new OarTG1MmkYXfZYU[size];
    }
}
