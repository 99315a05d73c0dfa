/*
 * Parcelable result wrapping one Status. The Status is written as field 1 and read back by
 * StatusResultCreator, and g returns it.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResult extends y4.a_2 implements com.google.android.gms.common.api.g_2 {
    private final Status status;
    private static final StatusResult EMPTY = new StatusResult(Status.j);

    public static final Parcelable.Creator<StatusResult> CREATOR = new StatusResultCreator();

    public StatusResult(Status status) {
        this.status = status;
    }

    /**
     * This may be null when the parcel the result was read from had no field 1.
     */
    @Override
    public final Status g() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = y4.b_2.a(parcel);
        y4.b_2.o(parcel, 1, g(), i, false);
        y4.b_2.b(parcel, a);
    }
}
