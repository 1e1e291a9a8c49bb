/*
 * Draws the three moving-average series of a chart: a header row of coloured label-and-value
 * texts, plus one line segment per position for each series, each series in its own paint. Each
 * series is read from a fixed slot of the per-position values array named by IndicatorConfig. A
 * slot holding Float.MIN_VALUE is treated as having no value and is skipped. The setters must run
 * before drawing, since the paints otherwise keep their default colour, width and text size.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import annotation.NotNullParam;

import chart.ChartView;
import chart.IndicatorDrawer;

import config.IndicatorConfig;

import java.util.Arrays;

public class MaLabelRenderer extends IndicatorDrawer {

    public Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Distance from a series' slot to the second value that drawGraph reads for it, fixed at
     * construction.
     */
    public final int valueOffset = IndicatorConfig.getValueStride();
    //ma标签
    public final String firstLabel;
    public final String secondLabel;
    public final String thirdLabel;

    /**
     * Labels are formatted once from the periods configured at construction, so later changes to
     * the periods do not reach them.
     */
    public MaLabelRenderer(Context context) {
        firstLabel = String.format(IndicatorConfig.maLabelFormat, IndicatorConfig.maPeriod1);
        secondLabel = String.format(IndicatorConfig.maLabelFormat, IndicatorConfig.maPeriod2);
        thirdLabel = String.format(IndicatorConfig.maLabelFormat, IndicatorConfig.maPeriod3);

    }

    public void setFirstColor(int color) {
        firstPaint.setColor(color);
    }

    public void setSecondColor(int color) {
        secondPaint.setColor(color);
    }

    public void setThirdColor(int color) {
        thirdPaint.setColor(color);
    }


    @Override
    public void setLineWidth(float strokeWidth) {
        firstPaint.setStrokeWidth(strokeWidth);
        secondPaint.setStrokeWidth(strokeWidth);
        thirdPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setTextSize(float textSize) {
        firstPaint.setTextSize(textSize);
        secondPaint.setTextSize(textSize);
        thirdPaint.setTextSize(textSize);
    }

    /**
     * 获取最大值
     */
    @Override
    public float getMaxValue(float... values) {
        // Returns the largest of the three series values after sorting; e.g. {4, 9, 6} sorts to
        // {4, 6, 9} and gives 9. Missing-value markers are not skipped here.
        float[] value = new float[]{
                values[IndicatorConfig.ma1Index],
                values[IndicatorConfig.ma2Index],
                values[IndicatorConfig.ma3Index]
        };
        float[] result = Arrays.copyOf(value, value.length);
        Arrays.sort(result);
        return result[result.length - 1];
    }

    /**
     * 获取最小值
     */
    @Override
    public float getMinValue(float... values) {
        float[] value = new float[]{
                values[IndicatorConfig.ma1Index],
                values[IndicatorConfig.ma2Index],
                values[IndicatorConfig.ma3Index]
        };
        // Sorting ascending and returning the first entry that is not the Float.MIN_VALUE marker
        // gives the smallest present value; e.g. {Float.MIN_VALUE, 7, 3} sorts to
        // {Float.MIN_VALUE, 3, 7} and yields 3. If all three are markers the result is 0.
        float[] result = Arrays.copyOf(value, value.length);
        Arrays.sort(result);
        for (float item : result) {
            if (Float.MIN_VALUE != item) return item;
        }
        return 0f;
    }

    /**
     * 绘制文字
     */
    @Override
    public void drawText(@NotNullParam Canvas canvas, @NotNullParam ChartView renderer, float preX, float x, int position, float[] values) {

        //第一条均线
        if (IndicatorConfig.getMaPeriod1() > 0) {
            // Each label and value is drawn at preX, which then advances by its measured width, so
            // the entries sit side by side; x is passed to Canvas.drawText as the vertical
            // baseline. A series whose period is not positive or whose value is the marker is left
            // out, and the next one shifts left into its place.
            if (Float.MIN_VALUE != values[IndicatorConfig.ma1Index]) {
                canvas.drawText(firstLabel, preX, x, firstPaint);
                preX += firstPaint.measureText(firstLabel);

                String value = getValueFormatter().format(values[IndicatorConfig.ma1Index]);
                canvas.drawText(util.Strings.concat(value, " "), preX, x, firstPaint);
                preX += firstPaint.measureText(util.Strings.concat(value, " "));
            }
        }
        //第二条均线
        if (IndicatorConfig.maPeriod2 > 0) {
            if (Float.MIN_VALUE != values[IndicatorConfig.ma2Index]) {
                canvas.drawText(secondLabel, preX, x, secondPaint);
                preX += secondPaint.measureText(secondLabel);

                String text = getValueFormatter().format(values[IndicatorConfig.ma2Index]);
                canvas.drawText(util.Strings.concat(text, " "), preX, x, secondPaint);
                preX += secondPaint.measureText(util.Strings.concat(text, " "));
            }
        }
        //第三条均线
        if (IndicatorConfig.maPeriod3 > 0) {
            if (Float.MIN_VALUE != values[IndicatorConfig.ma3Index]) {
                canvas.drawText(thirdLabel, preX, x, thirdPaint);
                preX += thirdPaint.measureText(thirdLabel);

                String text = getValueFormatter().format(values[IndicatorConfig.ma3Index]);
                // The last value gets no trailing space and does not advance preX, because nothing
                // follows it.
                canvas.drawText(text, preX, x, thirdPaint);
            }

        }

    }

    /**
     * 绘制图形
     */
    @Override
    public void drawGraph(Canvas canvas, float baseLine, float x, @NotNullParam ChartView renderer, int position, float... values) {

        //第一条均线
        if (IndicatorConfig.maPeriod1 != -1) {
            // Here a series is drawn whenever its period is not -1. Nothing is drawn at position
            // 0; otherwise the series value is paired with baseLine, and the value valueOffset
            // slots later with x, for the chart's drawMainLine.
            if (Float.MIN_VALUE != values[IndicatorConfig.ma1Index] && position != 0)
                renderer.drawMainLine(canvas, firstPaint, baseLine, values[IndicatorConfig.ma1Index], x, values[IndicatorConfig.ma1Index + valueOffset]);
        }
        //第二条均线
        if (IndicatorConfig.maPeriod2 != -1) {
            if (Float.MIN_VALUE != values[IndicatorConfig.ma2Index] && position != 0)
                renderer.drawMainLine(canvas, secondPaint, baseLine, values[IndicatorConfig.ma2Index], x, values[IndicatorConfig.ma2Index + valueOffset]);
        }
        //第三条均线
        if (IndicatorConfig.maPeriod3 != -1) {
            if (Float.MIN_VALUE != values[IndicatorConfig.ma3Index] && position != 0)
                renderer.drawMainLine(canvas, thirdPaint, baseLine, values[IndicatorConfig.ma3Index], x, values[IndicatorConfig.ma3Index + valueOffset]);

        }
    }

    /**
     * No animation or item-count state is kept, so these three callbacks do nothing.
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
