// Stands in for Realm Java (io.realm.DynamicRealmObject): an object of a migration's realm, read
// and written by field name.
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final String className;
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject(String className) {
        this.className = className;
    }

    /**
     * Only fields set on this object exist, so reading any other throws, where a real object gives
     * each schema field its default value.
     */
    private Object value(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
        return values.get(fieldName);
    }

    public boolean isNull(String fieldName) {
        return value(fieldName) == null;
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) value(fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) value(fieldName)).intValue();
    }

    public double getDouble(String fieldName) {
        return ((Number) value(fieldName)).doubleValue();
    }

    public String getString(String fieldName) {
        return (String) value(fieldName);
    }

    public byte[] getBlob(String fieldName) {
        return (byte[]) value(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) value(fieldName);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return (RealmList<DynamicRealmObject>) values.computeIfAbsent(fieldName, f -> new RealmList<DynamicRealmObject>());
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setFloat(String fieldName, float value) {
        values.put(fieldName, value);
    }
}
