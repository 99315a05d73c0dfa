/*
 * Rebuilds a LocationRequestUpdateData from a parcel. It reads numbered fields up to the end
 * position in the header, then passes all six values to the constructor.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationRequestUpdateDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // When a field is absent, the defaults are type 1 and null for the request, the pending
        // intent and all three binders.
        int requestType = 1;
        LocationRequestInternal locationRequestInternal = null;
        IBinder listenerBinder = null;
        PendingIntent pendingIntent = null;
        IBinder callbackBinder = null;
        IBinder providerCallbackBinder = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Id 1 is the type, 2 the request, 3 the listener binder, 4 the pending intent, 5 the
            // callback binder and 6 the provider callback binder, matching the constructor's
            // argument order. Ids may arrive in any order, and a repeated id overwrites the
            // earlier value. For example, a parcel holding only ids 1 and 3 yields that type and
            // that listener binder, with everything else null.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    requestType = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    locationRequestInternal = SafeParcelReader.createParcelable(parcel, header,
                            LocationRequestInternal.CREATOR);
                    break;
                case 3:
                    listenerBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    providerCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // An unknown id is skipped past its field, so an extra field does not derail
                    // the loop.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The read fails unless the last field ended exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationRequestUpdateData(requestType, locationRequestInternal, listenerBinder, pendingIntent,
                callbackBinder, providerCallbackBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequestUpdateData[size];
    }
}
