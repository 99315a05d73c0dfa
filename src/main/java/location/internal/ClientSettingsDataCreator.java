/*
 * Rebuilds a ClientSettingsData from a parcel. It walks the numbered fields up to the end position
 * in the header, then builds the object from whatever it found.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class ClientSettingsDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // When a field is absent, the defaults are the shared empty settings, the shared empty
        // client list and a null tag.
        m5.s_2 settings = ClientSettingsData.EMPTY_SETTINGS;
        String tag = null;
        List<x4.d_2> clients = ClientSettingsData.EMPTY_CLIENTS;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                settings = SafeParcelReader.createParcelable(parcel, header, m5.s_2.CREATOR);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    tag = SafeParcelReader.createString(parcel, header);
                }
            } else {
                clients = SafeParcelReader.createTypedList(parcel, header, x4.d_2.CREATOR);
            }
        }
        // The read fails unless the fields ended exactly at the recorded end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ClientSettingsData(settings, clients, tag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ClientSettingsData[i];
    }
}
