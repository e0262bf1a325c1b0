/*
 * Stand-in for MPAndroidChart's Description, a stand-in renderer: the chart's description text,
 * drawn in the lower right corner while enabled.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
