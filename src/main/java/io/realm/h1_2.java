/*
 * Declares accessors over int, boolean, String, Date and byte[] values. Each getter takes no
 * arguments, and each setter takes one value and returns void.
 */
package io.realm;

import java.util.Date;

public interface h1_2 {
    int C();
    /**
     * C2 is the only getter that returns a byte array, and L2 is the only setter that takes one.
     */
    byte[] C2();
    int E0();
    void F1(boolean flagged);
    int H();
    int K();
    void L(int w);
    void L2(byte[] data);
    boolean N3();
    int O();
    void P(int status);
    String P0();
    void R(int h);
    void S2(Date date);
    void Y1(int priority);
    int Z0();
    int a();
    int b();
    void c(int level);
    void d(int min);
    int e();
    void f(String title);
    void g(int order);
    String h();
    Date h4();
    void i(String name);
    Date i4();
    String k();
    void k0(int id);
    void k5(Date date);
    void l0(String label);
    boolean m0();
    void p0(boolean active);
    void r2(int score);
    String u2();
    int w1();
    void w4(String notes);
    void x(int count);
}
