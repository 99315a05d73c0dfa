/*
 * Declares accessors over scalar values (int, float, boolean, String, Date and byte[]), over
 * single references to Spot and Category objects, and over RealmList collections of strings, Trip,
 * Photo, TrailCondition and PackageRef objects. Getters take no arguments; setters take one value
 * and return void.
 */
package io.realm;

import app.model.Category;
import app.model.PackageRef;
import app.model.Photo;
import app.model.Spot;
import app.model.Trip;
import app.model.TrailCondition;

import java.util.Date;

public interface h2_2 {
    void A(int optionalCount);
    void A4(String caption);
    boolean B0();
    String B2();
    int C();
    void D(int order);
    float E2();
    void E4(int sequence);
    void F(Spot obj);
    int G();
    float G0();
    String G4();
    int H();
    /**
     * H0 returns a RealmList<String> and L0 takes one; these are the interface's only string-list
     * members.
     */
    RealmList<String> H0();
    String H4();
    Spot I();
    float I1();
    Category J0();
    void J1(String name);
    float J4();
    int K();
    /**
     * K0 takes a RealmList<Trip> and T0 returns one.
     */
    void K0(RealmList<Trip> trips);
    void L(int sizeA);
    void L0(RealmList<String> tags);
    void M(String uri);
    void M2(float length);
    void N(float width);
    /**
     * N0 takes a Photo list and n0 returns one; the two names differ only in letter case, so they
     * are easy to confuse.
     */
    void N0(RealmList<Photo> photos);
    int O();
    void O0(int alignment);
    void O1(String extra);
    void O3(String description);
    void P(int x);
    void P2(boolean enabled);
    void P4(float y);
    void Q1(Date updatedAt);
    void R(int id);
    void R0(float height);
    Date R4();
    float S();
    RealmList<Trip> T0();
    void T4(float rating);
    int U();
    String U2();
    int U3();
    boolean W3();
    void W4(String region);
    void X3(String category);
    String Y3();
    String Z1();
    /**
     * Z4 returns a RealmList<TrailCondition> and e1 takes one.
     */
    RealmList<TrailCondition> Z4();
    int a();
    String a0();
    void a1(String url);
    int b();
    void c(int count);
    byte[] c0();
    boolean c4();
    void d(int version);
    void d1(boolean isFeatured);
    void d4(boolean hidden);
    int e();
    void e1(RealmList<TrailCondition> conditions);
    void e2(boolean closed);
    void g(int ownerId);
    void g0(String subtitle);
    void g4(String label);
    void h0(boolean verified);
    String h1();
    void h5(float price);
    void i(String slug);
    float i0();
    String k();
    void l3(String status);
    /**
     * m returns a RealmList<PackageRef> and n takes one.
     */
    RealmList<PackageRef> m();
    void m1(boolean active);
    void n(RealmList<PackageRef> packages);
    RealmList<Photo> n0();
    String o3();
    boolean o4();
    String p5();
    void q(String statusText);
    String r();
    void r0(Category category);
    int s();
    String s0();
    String s1();
    void s2(String subject);
    String t0();
    String v();
    void w0(String website);
    float w2();
    void x(int value);
    void x0(byte[] data);
    void y0(String phone);
    void y1(String note);
    String y2();
    void z0(float score);
    boolean z2();
    boolean z3();
}
