// Stands in for Realm Java (io.realm.RealmObject): the base class of the models. A managed object
// is the instance the in-memory store holds; it stays valid until it is deleted.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realmStore;
    transient long realmRowId;
    transient boolean realmDeleted;

    public RealmObject() {
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realmDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realmStore.delete(Collections.singletonList(this));
    }

    public final boolean isValid() {
        return realmStore == null || !realmDeleted;
    }

    public final boolean isLoaded() {
        return true;
    }
}
