/*
 * Holds a settings object, a client list and a tag as one parcelable value, and writes them as
 * numbered fields that ClientSettingsDataCreator reads back into the same three slots.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public final class ClientSettingsData extends y4.a_2 {

    public static final Parcelable.Creator<ClientSettingsData> CREATOR = new ClientSettingsDataCreator();
    /**
     * These are the shared defaults the creator starts from. A parcel that lacks field 1 or 2 gets
     * these instances rather than null.
     */
    static final List<x4.d_2> EMPTY_CLIENTS = Collections.emptyList();
    static final m5.s_2 EMPTY_SETTINGS = new m5.s_2();
    private List<x4.d_2> clients;
    private m5.s_2 settings;
    private String tag;

    ClientSettingsData(m5.s_2 settings, List<x4.d_2> clients, String tag) {
        this.settings = settings;
        this.clients = clients;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ClientSettingsData)) {
            return false;
        }
        ClientSettingsData clientSettingsData = (ClientSettingsData) obj;
        // Two instances are equal only when settings, clients and tag all match through x4.q_2.a.
        return x4.q_2.a(this.settings, clientSettingsData.settings)
                && x4.q_2.a(this.clients, clientSettingsData.clients)
                && x4.q_2.a(this.tag, clientSettingsData.tag);
    }

    @Override
    public final int hashCode() {
        // The hash uses settings alone. Instances that are equal under equals share their
        // settings, so they still share a hash.
        return this.settings.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = y4.b_2.a(parcel);
        // Field ids 1, 2 and 3 must stay in step with the ids ClientSettingsDataCreator maps to
        // settings, clients and tag.
        y4.b_2.o(parcel, 1, this.settings, i, false);
        y4.b_2.s(parcel, 2, this.clients, false);
        y4.b_2.p(parcel, 3, this.tag, false);
        y4.b_2.b(parcel, a);
    }
}
