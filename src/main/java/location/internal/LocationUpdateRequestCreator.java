/*
 * Rebuilds a LocationUpdateRequest from a parcel. It reads numbered fields up to the end position
 * in the header and hands them to the constructor, which turns the binders back into callbacks.
 */
package location.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationUpdateRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ClientSettingsData clientSettingsData = null;
        IBinder callbackBinder = null;
        IBinder providerCallbackBinder = null;
        // When a field is absent, the defaults are type 1 and null for the settings and both
        // binders.
        int requestType = 1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                requestType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                clientSettingsData = SafeParcelReader.createParcelable(parcel, header, ClientSettingsData.CREATOR);
            } else if (fieldId == 3) {
                callbackBinder = SafeParcelReader.readIBinder(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                providerCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
            }
        }
        // The read fails unless the last field ended exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationUpdateRequest(requestType, clientSettingsData, callbackBinder, providerCallbackBinder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LocationUpdateRequest[i];
    }
}
