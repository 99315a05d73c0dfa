/*
 * Builds IntStringPair objects from a parcel by reading headers until the data position reaches
 * the end bound returned by w. Field id 1 becomes the int, id 2 becomes the string, and any other
 * id is passed to v. Missing fields leave the defaults 0 and null.
 */
package common.internal;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntStringCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int size = SafeParcelReader.w(parcel);
        int i = 0;
        String str = null;
        while (parcel.dataPosition() < size) {
            int header = SafeParcelReader.p(parcel);
            switch (SafeParcelReader.h(header)) {
            case 1:
                i = SafeParcelReader.r(parcel, header);
                break;
            case 2:
                str = SafeParcelReader.c(parcel, header);
                break;
            default:
                SafeParcelReader.v(parcel, header);
            }
        }
        // g receives the same end bound once the loop stops.
        SafeParcelReader.g(parcel, size);
        return new IntStringPair(i, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntStringPair[size];
    }
}
