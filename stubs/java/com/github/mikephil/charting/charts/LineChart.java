/*
 * Stand-in for MPAndroidChart's LineChart, a stand-in renderer: a View that holds its LineData and
 * draws each data set as a plain polyline (with circles at the points when the set asks for
 * them), a left/right value axis, an x axis and a legend. The visible part on the x axis is at
 * most setVisibleXRangeMaximum wide and starts where moveViewTo put it; the value range always
 * fits all points. No touch, zoom, animation or value labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Locale;

public class LineChart extends View {
    private LineData data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is built with the LEFT dependency, so getAxisRight().getAxisDependency()
     * gives LEFT here, unlike MPAndroidChart, whose right axis reports RIGHT; this stub's enum has
     * no RIGHT value at all.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.LEFT);
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewLeftX = -Float.MAX_VALUE;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Takes in the data's new points and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        // Redraws by itself here, unlike MPAndroidChart, where notifyDataSetChanged only
        // recomputes the chart and the caller must call invalidate() to redraw it.
        invalidate();
    }

    /** At most this much of the x axis is shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /**
     * Lets the visible part of the x axis start at xValue (kept inside the data). The value axis
     * always fits all points, so yValue and axis do not move it.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewLeftX = xValue;
        invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (data == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, textPaint);
            return;
        }

        // value range with a small margin; a flat line gets a range of 1 around it
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (yMax - yMin < 1e-6f) {
            yMin -= 1f;
            yMax += 1f;
        } else {
            // Pads the value range by 5% at each end, where MPAndroidChart's YAxis defaults to 10%
            // at top and bottom; for example, values 0..100 give an axis of -5..105 here.
            float m = (yMax - yMin) * 0.05f;
            yMin -= m;
            yMax += m;
        }
        // visible part of the x axis
        float xMin = data.getXMin(), xMax = data.getXMax();
        float range = Math.min(visibleXRangeMaximum, Math.max(xMax - xMin, 1f));
        float left = Math.max(xMin, Math.min(viewLeftX, xMax - range));
        float right = left + range;

        // content rectangle: room for the axis labels and the legend
        float pad = dp(8);
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float yLabelWidth = textPaint.measureText(format(yMax)) + dp(6);
        yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(format(yMin)) + dp(6));
        float legendHeight = data.getDataSets().isEmpty() ? 0 : dp(18);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getTextSize() + dp(6) : 0;
        RectF content = new RectF(
                pad + (axisLeft.isEnabled() ? yLabelWidth : 0),
                pad,
                w - pad - (axisRight.isEnabled() ? yLabelWidth : 0),
                h - pad - xLabelHeight - legendHeight);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            axisPaint.setStyle(Paint.Style.FILL);
            axisPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, axisPaint);
        }

        // axes and their labels
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(dp(1));
        axisPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        int steps = 4;
        for (int i = 0; i <= steps; i++) {
            float v = yMin + (yMax - yMin) * i / steps;
            float y = content.bottom - content.height() * i / steps;
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(v), content.left - dp(4), y + textPaint.getTextSize() / 3, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextSize(dp(axisRight.getTextSize()));
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(format(v), content.right + dp(4), y + textPaint.getTextSize() / 3, textPaint);
            }
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, axisPaint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, axisPaint);
        }
        if (xAxis.isEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, axisPaint);
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, (float) Math.ceil(range / 6f));
            for (float x = (float) Math.ceil(left / step) * step; x <= right + 1e-3f; x += step) {
                float px = content.left + (x - left) / range * content.width();
                canvas.drawText(format(x), px, content.bottom + textPaint.getTextSize() + dp(2), textPaint);
            }
        }

        // the lines, clipped to the content rectangle
        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = content.left + (e.getX() - left) / range * content.width();
                float py = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, px, py, linePaint);
                }
                lastX = px;
                lastY = py;
            }
            if (set.isDrawCirclesEnabled()) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.getCircleColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float px = content.left + (e.getX() - left) / range * content.width();
                    float py = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()), linePaint);
                }
            }
        }
        canvas.restore();

        // legend: a color square and the label of each set
        float lx = pad;
        float ly = h - pad - legendHeight / 2;
        textPaint.setTextSize(dp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        for (ILineDataSet set : data.getDataSets()) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getColor());
            canvas.drawRect(lx, ly - dp(4), lx + dp(8), ly + dp(4), linePaint);
            lx += dp(12);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, lx, ly + textPaint.getTextSize() / 3, textPaint);
            lx += textPaint.measureText(label) + dp(12);
        }

        if (description.isEnabled()) {
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - dp(2), content.bottom - dp(4), textPaint);
        }
    }

    private static String format(float v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9) {
            return String.valueOf((long) v);
        }
        return String.format(Locale.US, "%.2f", v);
    }
}
