package chart;

import android.graphics.Canvas;

import com.icechao.klinelib.formatter.ValueFormatter;

/**
 * Draws one indicator of the chart. The chart hands each call the values records of the previous
 * bar and of the current one back to back (see IndicatorConfig.getValueStride()); position is the
 * bar's index in the whole series.
 */
public abstract class IndicatorDrawer {

    private ValueFormatter valueFormatter = new ValueFormatter();

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** Draws the bar's part of the graph; baseLine is the previous bar's x, x this bar's. */
    public abstract void drawGraph(Canvas canvas, float baseLine, float x, ChartView renderer, int position, float... values);

    /** Draws the labels starting at preX on the text baseline x, from the first record. */
    public abstract void drawText(Canvas canvas, ChartView renderer, float preX, float x, int position, float[] values);

    /** The largest of the given values and 0, leaving out Float.MIN_VALUE markers. */
    public float getMaxValue(float... values) {
        float max = 0f;
        for (float value : values) {
            if (value != Float.MIN_VALUE) max = Math.max(max, value);
        }
        return max;
    }

    /** The smallest of the given values, leaving out Float.MIN_VALUE markers. */
    public float getMinValue(float... values) {
        float min = Float.MAX_VALUE;
        for (float value : values) {
            if (value != Float.MIN_VALUE) min = Math.min(min, value);
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** Called with the newest bar's record when it changes. */
    public abstract void updateValues(ChartView renderer, float... values);

    public abstract void resetAnimation();

    public abstract void setItemCount(int lastIndex);

    public abstract void setLineWidth(float strokeWidth);

    public abstract void setTextSize(float textSize);
}
