/*
 * Draws one indicator series: a label and formatted value in the header row, and a line segment
 * per position. The value is read from IndicatorConfig.singleIndex, and Float.MIN_VALUE is treated
 * as no value.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import annotation.NotNullParam;

import chart.ChartView;
import chart.IndicatorDrawer;

import config.IndicatorConfig;

public class SingleLabelRenderer extends IndicatorDrawer {
    public Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint tertiaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Offset from the series slot to the second value handed to drawMainLine.
     */
    public final int valueOffset = IndicatorConfig.getValueStride();
    public final String label;

    /**
     * The label is formatted once from the period configured at construction.
     */
    public SingleLabelRenderer(Context context) {
        label = String.format(IndicatorConfig.singleLabelFormat, IndicatorConfig.singlePeriod);
    }

    public void setPrimaryColor(int color) {
        primaryPaint.setColor(color);
    }

    public void setSecondaryColor(int color) {
        secondaryPaint.setColor(color);
    }

    public void setTertiaryColor(int color) {
        tertiaryPaint.setColor(color);
    }

    @Override
    public void setLineWidth(float strokeWidth) {
        primaryPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setStrokeWidth(strokeWidth);
        tertiaryPaint.setStrokeWidth(strokeWidth);
    }


    @Override
    public void setTextSize(float textSize) {
        primaryPaint.setTextSize(textSize);
        secondaryPaint.setTextSize(textSize);
        tertiaryPaint.setTextSize(textSize);
    }

    @Override
    public float getMaxValue(float... values) {
        // With one series, maximum and minimum read the same slot, and a marker value is returned
        // unchanged.
        return values[IndicatorConfig.singleIndex];
    }

    @Override
    public float getMinValue(float... values) {
        return values[IndicatorConfig.singleIndex];
    }

    @Override
    public void drawText(@NotNullParam  Canvas canvas, @NotNullParam  ChartView renderer, float preX, float x, int position, float... values) {
        if (Float.MIN_VALUE != values[IndicatorConfig.singleIndex]) {
            // The label uses the chart's shared text paint and the value uses primaryPaint; preX
            // advances by the label width so the value follows it, and x is the vertical baseline.
            canvas.drawText(label, preX, x, renderer.getTextPaint());
            preX += renderer.getTextPaint().measureText(label);

            String text= getValueFormatter().format(values[IndicatorConfig.singleIndex]) + " ";
            canvas.drawText(text, preX, x, primaryPaint);
        }
    }

    @Override
    public void drawGraph(Canvas canvas, float baseLine, float x, @NotNullParam ChartView renderer, int position, float... values) {
        // There is no position check, so position 0 is drawn too; only the missing-value marker is
        // skipped.
        if (Float.MIN_VALUE != values[IndicatorConfig.singleIndex])
            renderer.drawMainLine(canvas, primaryPaint, baseLine, values[IndicatorConfig.singleIndex], x, values[IndicatorConfig.singleIndex + valueOffset]);
    }

    /**
     * No animation or item-count state is kept, so these callbacks do nothing.
     */
    @Override
    public void updateValues(ChartView renderer, float... values) {
    }

    @Override
    public void resetAnimation() {
    }


    @Override
    public void setItemCount(int lastIndex) {
    }
}
