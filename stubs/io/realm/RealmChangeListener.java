// Stands in for Realm Java (io.realm.RealmChangeListener): called after a commit changes the data.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
