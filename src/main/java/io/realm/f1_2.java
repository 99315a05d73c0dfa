/*
 * Declares getter and setter pairs for the gem link and rawStatus.
 */
package io.realm;

import app.model.Gem;

public interface f1_2 {
    public Gem C0();
    public void e0(Gem obj);
    public void f(String rawStatus);
    public String h();
}
