// Stands in for Realm Java (io.realm.Sort): the sort order of a query or results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
