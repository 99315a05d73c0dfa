/*
 * Binder interface for fetching an Account from another process, with a stub side and a client
 * proxy. asInterface hands back the in-process implementation when the binder already holds one,
 * and otherwise wraps the binder in AccountAccessorProxy. The proxy's getAccount sends transaction
 * code 2 and reads an Account from the reply.
 */
package common.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import binder.BinderProxy;
import binder.BinderStub;
import binder.ParcelUtils;

public interface AccountAccessor extends IInterface {
    Account getAccount() throws RemoteException;

    abstract class AccountAccessorStub extends BinderStub implements AccountAccessor {

        /**
         * Returns null for a null binder, so callers must check the result before calling
         * getAccount.
         */
        public static AccountAccessor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface binderInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                return binderInterface instanceof AccountAccessor ?
                        (AccountAccessor)binderInterface : new AccountAccessorProxy(binder);
            }
        }

        protected AccountAccessorStub() {
            super(null);
        }

        public static final class AccountAccessorProxy extends BinderProxy implements AccountAccessor {
            AccountAccessorProxy(IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public final Account getAccount() throws RemoteException {
                // Code 2 must match the code the serving side dispatches for getAccount.
                Parcel resp = this.transact(2, createParcel());
                Account account = ParcelUtils.readParcelable(resp, Account.CREATOR);
                // The reply is recycled right after the Account is read, so it must not be used
                // afterward.
                resp.recycle();
                return account;
            }
        }
    }
}
