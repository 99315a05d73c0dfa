// Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart (not served by the
// registry): the label position and the first/last label clipping flag.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }
    public XAxisPosition getPosition() { return mPosition; }
    public void setAvoidFirstLastClipping(boolean enabled) { mAvoidFirstLastClipping = enabled; }
    public boolean isAvoidFirstLastClippingEnabled() { return mAvoidFirstLastClipping; }
}
