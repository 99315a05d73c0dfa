/*
 * Immutable parcelable carrying an Account, a session id and a GoogleSignInAccount together with a
 * format version. The public constructor fixes version 2, while the package-private one accepts
 * any version. writeToParcel emits the fields under ids 1 to 4, and RatingListener serves as the
 * CREATOR.
 */
package common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public class SignInAccountInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInAccountInfo> CREATOR = new RatingListener();
    private final int version;
    private final GoogleSignInAccount signInAccount;
    private final int sessionId;
    private final Account account;

    SignInAccountInfo(int version, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    public SignInAccountInfo(Account account, int sessionId, GoogleSignInAccount signInAccount) {
        // Instances made through this constructor always carry version 2.
        this(2, account, sessionId, signInAccount);
    }


    public Account getAccount() {
        return this.account;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public GoogleSignInAccount getSignInAccount() {
        return this.signInAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.version);
        // Ids 1 to 4 fix the parcel layout (version, account, session id, sign-in account), so any
        // reader must use the same ids.
        SafeParcelWriter.writeParcelable(dest, 2, this.getAccount(), flags, false);
        SafeParcelWriter.writeInt(dest, 3, this.getSessionId());
        SafeParcelWriter.writeParcelable(dest, 4, this.getSignInAccount(), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, headerStart);
    }
}
