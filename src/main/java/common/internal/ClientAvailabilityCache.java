/*
 * Memoizes availability codes per required version for clients, consulting AvailabilityChecker
 * only on a miss. Results are kept in a SparseIntArray keyed by version, where -1 marks an absent
 * entry, and clear empties it.
 */
package common.internal;

import android.content.Context;
import android.util.SparseIntArray;
import common.AvailabilityChecker;

public class ClientAvailabilityCache {
    private final SparseIntArray cache = new SparseIntArray();
    private AvailabilityChecker availability;

    public ClientAvailabilityCache(AvailabilityChecker availability) {
        Preconditions.checkNotNull(availability);
        this.availability = availability;
    }

    public void clear() {
        this.cache.clear();
    }

    public int getAvailability(Context context, com.google.android.gms.common.api.a_2.f_2 client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);

        // When l() is false the result is 0 and nothing is cached.
        if (!client.l()) {
            return 0;
        } else {
            int version = client.m();
            int availability = this.cache.get(version, -1);

            if (availability != -1) {
                return availability;
            } else {
                // A higher version already cached as 0 also satisfies this one.
                for (int i = 0; i < this.cache.size(); i++) {
                    int keyAt = this.cache.keyAt(i);
                    // Example: with {20→0} cached, a request for 15 finds 20 > 15 with code 0 and
                    // yields 0. With {20→2} cached, it falls through to resolveVersion.
                    if (keyAt > version && this.cache.get(keyAt) == 0) {
                        availability = 0;
                        break;
                    }
                }
            }

            if (availability == -1) {
                availability = this.availability.resolveVersion(context, version);
            }

            // Resolved and derived results are both stored, so the next lookup for this version
            // hits directly.
            this.cache.put(version, availability);
            return availability;
        }
    }
}
