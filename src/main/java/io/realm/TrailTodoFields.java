/*
 * Declares accessors for a linked Trail and a raw status string.
 */
package io.realm;

import model.Trail;

public interface TrailTodoFields {
    void setTrail(Trail value);
    void setRawStatus(String value);
    String getRawStatus();
    Trail getTrail();
}
