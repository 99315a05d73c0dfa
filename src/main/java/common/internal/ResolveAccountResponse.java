/*
 * Parcelable result carrying a connection result, a binder for an account accessor, two flags and
 * a version number. Fields are written under ids 1 to 5, and CREATOR rebuilds instances. The
 * binder is kept raw and is only turned into an AccountAccessor when getAccountAccessor is called.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import common.ConnectionResult;
import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    private final int version;
    private ConnectionResult connectionResult;
    private boolean saveDefaultAccount;
    /**
     * Held as an IBinder so it can be written to the parcel as is, with asInterface applied on
     * each read.
     */
    private IBinder accountAccessorBinder;
    private boolean fromCrossClientAuth;

    ResolveAccountResponse(int version, IBinder accountAccessorBinder, ConnectionResult connectionResult, boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.version = version;
        this.accountAccessorBinder = accountAccessorBinder;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof ResolveAccountResponse)) {
            return false;
        } else {
            ResolveAccountResponse response = (ResolveAccountResponse)object;
            // Equality covers only the connection result and the accessor, and ignores version and
            // both flags. connectionResult and the accessor on this side must be non-null.
            return this.connectionResult.equals(response.connectionResult) &&
                    this.getAccountAccessor().equals(response.getAccountAccessor());
        }
    }

    public AccountAccessor getAccountAccessor() {
        // Returns null when the binder is null. For a remote binder each call returns a new proxy.
        return AccountAccessor.AccountAccessorStub.asInterface(this.accountAccessorBinder);
    }


    public ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }


    public boolean getSaveDefaultAccount() {
        return this.saveDefaultAccount;
    }

    public boolean isFromCrossClientAuth() {
        return this.fromCrossClientAuth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1 to 5 fix the parcel layout, so any reader must use the same ids. version is
        // written here but not read anywhere else in this class.
        SafeParcelWriter.writeInt(dest, 1, this.version);
        SafeParcelWriter.writeBinder(dest, 2, this.accountAccessorBinder, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.getConnectionResult(), flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, this.getSaveDefaultAccount());
        SafeParcelWriter.writeBoolean(dest, 5, this.isFromCrossClientAuth());
        SafeParcelWriter.finishObjectHeader(dest, headerStart);
    }
}
