/*
 * Declares getter and setter pairs for three int values.
 */
package io.realm;

public interface IntAccessors {
    int getFirstValue();
    void setFirstValue(int value);
    void setThirdValue(int value);
    int getSecondValue();
    int getThirdValue();
    void setSecondValue(int value);
}
