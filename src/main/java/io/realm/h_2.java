/*
 * Binds a native OsList of Float elements to ManagedListOperator. Writes narrow any Number to
 * float before calling addFloat, insertFloat or setFloat. checkValidValue admits null or a Number
 * and throws for any other type, and get casts the stored value back to Float.
 */
package io.realm;

import io.realm.internal.OsList;

import java.util.Locale;

/**
 * List for providing Float type.
 */
/* package */ final class h_2 extends ManagedListOperator<Float> {

    /**
     * @param backingList       the OsList instance underlying the list
     * @param clazz             the Class of this list
     */
    h_2(BaseRealm realm, OsList backingList, Class<Float> clazz) {
        super(realm, backingList, clazz);
    }

    @Override
    public void appendValue(Object value) {
        // Any Number is narrowed here, so an Integer 3 is stored as 3.0f, and a long of 16777217
        // rounds to 16777216.0f because a float cannot hold it exactly.
        this.osList.addFloat((((Number) value).floatValue()));
    }

    @Override
    protected void checkValidValue(Object value) {
        // null value is acceptable type
        if (value == null) {
            return;
        }

        if (value instanceof Number) {
            return;
        }
        // Locale.ENGLISH keeps the message text independent of the device locale; passing a String
        // reports actual: java.lang.String.
        throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                "Unacceptable value type. Acceptable: %1$s, actual: %2$s .",
                "java.lang.Number", value.getClass().getName()));
    }

    @Override
    public boolean forRealmModel() {
        // false marks this list as holding primitive values, not model objects.
        return false;
    }

    @Override
    public void insertValue(int pos, Object value) {
        osList.insertFloat(pos, (((Number) value).floatValue()));
    }

    @Override
    protected void setValue(int index, Object value) {
        osList.setFloat(index, (((Number) value).floatValue()));
    }

    @Override
    public Float get(int index) {
        return (Float) osList.getValue(index);
    }
}
