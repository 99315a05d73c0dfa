// Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart (not served by
// the registry): the description text LineChart draws in its corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
