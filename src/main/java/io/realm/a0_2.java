package io.realm;

/**
 * Callback receiving a model object together with the details of its change.
 */
public interface a0_2<T extends RealmModel> {
    /**
     * Receives the changed object first and its change details second.
     */
    void a(T object, p_2 changes);
}
