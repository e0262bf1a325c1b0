/*
 * Stand-in for MPAndroidChart's LineData, a stand-in renderer: the chart's data sets and the
 * range their points cover.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();
    private float xMin, xMax, yMin, yMax;

    public LineData() {
        calcMinMax();
    }

    public void addDataSet(ILineDataSet set) {
        if (set == null) {
            return;
        }
        dataSets.add(set);
        calcMinMax();
    }

    /** The data's own list: a set added to it belongs to the data. */
    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    /** Adds e to the data set at dataSetIndex; an index with no set is ignored. */
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set == null || e == null) {
            return;
        }
        set.addEntry(e);
        include(e, getEntryCount() == 1);
    }

    /** Recomputes the range after the sets were changed from outside. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    /** Number of points in all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    private void calcMinMax() {
        boolean first = true;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                include(set.getEntryForIndex(i), first);
                first = false;
            }
        }
        if (first) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }

    private void include(Entry e, boolean first) {
        if (first) {
            xMin = xMax = e.getX();
            yMin = yMax = e.getY();
            return;
        }
        xMin = Math.min(xMin, e.getX());
        xMax = Math.max(xMax, e.getX());
        yMin = Math.min(yMin, e.getY());
        yMax = Math.max(yMax, e.getY());
    }
}
