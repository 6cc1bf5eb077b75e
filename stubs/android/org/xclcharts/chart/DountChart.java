// Stand-in for XCL-Charts (org.xclcharts.chart.DountChart): a donut (ring) chart drawn plainly on a Canvas. Slices go
// clockwise from the initial angle, each taking its percentage of the total angle; the ring's hole is innerRadius
// (a share of the outer radius); labels are drawn inside the slices and the centre text in the hole.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class DountChart {
    private List<PieData> dataSet;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
    private XEnum.LabelSaveType labelSaveType;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerRadius = 0.8f;
    private float initialAngle;
    private float totalAngle = 360f;
    private String centerText = "";
    private float width;
    private float height;

    public DountChart() {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(18f);
        labelPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(28f);
        centerTextPaint.setColor(Color.BLACK);
        slicePaint.setStyle(Paint.Style.STROKE);
    }

    /** The chart keeps this list and reads it at each render. */
    public void setDataSource(List<PieData> pieData) {
        dataSet = pieData;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        labelStyle = style;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /** The hole's radius as a share (0..1) of the outer radius. */
    public void setInnerRadius(float radius) {
        innerRadius = radius;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setInitialAngle(float angle) {
        initialAngle = angle;
    }

    /** Which label positions the chart keeps when it draws. */
    public void saveLabelsPosition(XEnum.LabelSaveType type) {
        labelSaveType = type;
    }

    public void setTotalAngle(float angle) {
        totalAngle = angle;
    }

    public void setChartRange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    public Paint getCenterTextPaint() {
        return centerTextPaint;
    }

    /** Draws the chart; false when there is nothing to draw (no range or no data). */
    public boolean render(Canvas canvas) {
        if (width <= 0 || height <= 0 || dataSet == null || dataSet.isEmpty()) {
            return false;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(width, height) / 2f;
        float hole = radius * innerRadius;
        // each slice is an arc of the ring: a stroke as wide as the ring along its middle circle
        float ringMiddle = (radius + hole) / 2f;
        RectF oval = new RectF(cx - ringMiddle, cy - ringMiddle, cx + ringMiddle, cy + ringMiddle);
        slicePaint.setStrokeWidth(radius - hole);
        float start = initialAngle;
        for (PieData data : dataSet) {
            float sweep = (float) (data.getPercentage() / 100.0 * totalAngle);
            if (sweep <= 0f) {
                continue;
            }
            slicePaint.setColor(data.getSliceColor());
            canvas.drawArc(oval, start, sweep, false, slicePaint);
            String label = data.getLabel();
            if (labelStyle == XEnum.SliceLabelStyle.INSIDE && label != null && !label.isEmpty()) {
                double mid = Math.toRadians(start + sweep / 2f);
                float lx = cx + (float) (ringMiddle * Math.cos(mid));
                float ly = cy + (float) (ringMiddle * Math.sin(mid));
                canvas.drawText(label, lx, ly - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
            }
            start += sweep;
        }
        if (!centerText.isEmpty()) {
            canvas.drawText(centerText, cx, cy - (centerTextPaint.ascent() + centerTextPaint.descent()) / 2, centerTextPaint);
        }
        return true;
    }
}
