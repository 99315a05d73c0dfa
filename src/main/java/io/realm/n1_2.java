/*
 * Declares reader and writer methods for a stored model holding strings, ints, a float, one
 * Category reference and a RealmList of PackageRef. It shares the a, b, c, d, e, g, i, k, m and n
 * signatures with n0_2.
 */
package io.realm;

import app.model.Category;
import app.model.PackageRef;

public interface n1_2 {
    void A(int value);

    void D(int value);

    int G();

    int K2();

    void M(String value);

    String M0();

    void N(float value);

    float S();

    int U();

    String V();

    void W(String value);

    void X(Category value);

    Category Y();

    int a();

    int b();

    int b2();

    void c(int value);

    void d(int value);

    int e();

    void g(int value);

    void i(String value);

    String i1();

    void j0(String value);

    String k();

    void k4(String value);

    RealmList<PackageRef> m();

    void n(RealmList<PackageRef> value);

    void p4(int value);

    void u3(int value);

    String v();
}
