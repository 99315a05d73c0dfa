// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart (not served by the
// registry): the app only switches it off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
