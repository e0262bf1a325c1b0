/*
 * Stand-in for MPAndroidChart's YAxis, a stand-in renderer: a vertical axis (the chart has a left
 * and a right one). Its range always fits the values of the data sets that depend on it.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    /** Which vertical axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
