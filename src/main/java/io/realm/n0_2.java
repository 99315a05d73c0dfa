/*
 * Declares the accessor contract for a stored model that holds strings, ints, byte arrays, a
 * boolean, one Spot reference and RealmLists of Photo and PackageRef. Values are read through
 * no-argument methods and written through one-argument methods taking the same type.
 */
package io.realm;

import app.model.PackageRef;
import app.model.Photo;
import app.model.Spot;

/**
 * Members are ordered by method name rather than grouped by value, so a reader and the writer for
 * the same value may sit far apart.
 */
public interface n0_2 {
    void B3(String value);

    int C();

    void D0(String value);

    int E0();

    void F(Spot value);

    void F2(String value);

    int H();

    Spot I();

    String J2();

    void J3(byte[] value);

    int K();

    void L(int value);

    void M4(byte[] value);

    int O();

    void P(int value);

    void R(int value);

    String S0();

    int S1();

    String V1();

    void V3(RealmList<Photo> value);

    int X1();

    void X4(int value);

    int a();

    int b();

    void c(int value);

    void c5(String value);

    void d(int value);

    int d2();

    byte[] d3();

    int e();

    void e4(byte[] value);

    String f3();

    void g(int value);

    RealmList<Photo> h3();

    void i(String value);

    String k();

    void k0(int value);

    String l5();

    RealmList<PackageRef> m();

    void m4(boolean value);

    void n(RealmList<PackageRef> value);

    void q3(int value);

    boolean q5();

    void r4(String value);

    void s3(String value);

    void s4(int value);

    void t(String value);

    String u();

    byte[] w3();

    void x(int value);

    String x2();

    byte[] z4();
}
