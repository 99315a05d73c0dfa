/*
 * Declares a getter and a setter for a String value and a getter and a setter for a Date value.
 */
package io.realm;

import java.util.Date;

public interface h0_2 {
    void F3(String comment);
    void j(Date date);
    Date l();
    String l1();
}
