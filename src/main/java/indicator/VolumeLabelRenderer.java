/*
 * Draws the volume sub-chart: one bar per position coloured by whether close is at or above open,
 * two moving-average lines of volume, and a header row with the volume and both averages. The item
 * at position lastIndex - 1 can animate. Its bar and volume text follow the chart's animated
 * volume. Its average lines and texts follow firstAnimValue and secondAnimValue, which
 * updateValues moves toward new data through the chart's animateValue. setItemCount must be called
 * so that lastIndex is set, and resetAnimation clears the animated averages.
 */
package indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import annotation.NotNullParam;

import chart.ChartView;
import chart.IndicatorDrawer;

import config.IndicatorConfig;

import java.util.Arrays;

public class VolumeLabelRenderer extends IndicatorDrawer {

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint risePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint firstLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint secondLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //柱状图宽度
    public float barWidth;
    /**
     * Offset to each value's second slot; drawGraph reads volume, open and close from that shifted
     * slot at every position except 0.
     */
    public final int valueOffset = IndicatorConfig.getValueStride();
    //偏移量
    public float offsetX;
    public int lastIndex;
    //半线宽
    public float halfStrokeWidth;

    public String volumeLabel;
    public String firstMaLabel;
    public String secondMaLabel;
    //动画值
    public float firstAnimValue;
    /**
     * For both animated averages, 0 means unset: drawing then falls back to the array values, and
     * updateValues copies the next values instead of animating.
     */
    public float secondAnimValue;

    /**
     * Labels come from string resources, and the two average labels are formatted once with the
     * volume periods configured at construction.
     */
    public VolumeLabelRenderer(Context context) {
        volumeLabel = context.getString(com.kes.exe.mooex.R.string.k_index_vol);
        String maFormat = context.getString(com.kes.exe.mooex.R.string.k_index_vol_ma);
        firstMaLabel = String.format(maFormat, IndicatorConfig.volumeMaPeriod1);
        secondMaLabel = String.format(maFormat, IndicatorConfig.volumeMaPeriod2);

    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setRiseColor(int upColor) {
        risePaint.setColor(upColor);
    }


    public void setFallColor(int color) {
        fallPaint.setColor(color);

    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public void setFirstLineColor(int color) {
        firstLinePaint.setColor(color);
    }

    public void setSecondLineColor(int color) {
        secondLinePaint.setColor(color);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }


    @Override
    public void setLineWidth(float strokeWidth) {
        fillPaint.setStrokeWidth(strokeWidth);
        firstLinePaint.setStrokeWidth(strokeWidth);
        secondLinePaint.setStrokeWidth(strokeWidth);
        halfStrokeWidth = strokeWidth / 2;
    }

    @Override
    public void setTextSize(float textSize) {
        firstLinePaint.setTextSize(textSize);
        secondLinePaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
    }

    /**
     * 排序后返回第一个非负值
     */
    public float firstNonNegative(double... values) {
        // Returns the smallest non-negative value and sorts the passed array in place; e.g. {3,
        // -1, 2} becomes {-1, 2, 3} and gives 2. An empty array, or one holding only negatives,
        // gives 0.
        if (values.length == 0) return 0f;
        Arrays.sort(values);
        for (double item : values) {
            if (item >= 0) {
                return (float) item;
            }
        }
        return 0f;
    }

    /**
     * 绘制成交量柱状图
     */
    @Override
    public void drawGraph(Canvas canvas, float baseLine, float x, @NotNullParam ChartView renderer, final int position, float... values) {

        int barVolumeIndex;
        // Position 0 reads volume, open and close from the unshifted slots and draws no average
        // lines. Every other position reads them valueOffset slots later and also draws both
        // averages, each from its unshifted slot to its shifted one.
        if (position == 0) {
            barVolumeIndex = IndicatorConfig.volumeIndex;
            drawVolumeBar(canvas, x, values[barVolumeIndex], values[IndicatorConfig.openIndex], values[IndicatorConfig.closeIndex], renderer, position);
        } else {
            barVolumeIndex = IndicatorConfig.volumeIndex + valueOffset;
            drawVolumeBar(canvas, x, values[barVolumeIndex], values[IndicatorConfig.openIndex + valueOffset], values[IndicatorConfig.closeIndex + valueOffset], renderer, position);

            drawMaLine(
                    baseLine,
                    x,
                    canvas,
                    renderer,
                    position,
                    values[IndicatorConfig.volumeMa1Index],
                    firstAnimValue,
                    firstLinePaint,
                    values[IndicatorConfig.volumeMa1Index + valueOffset]
            );

            drawMaLine(
                    baseLine,
                    x,
                    canvas,
                    renderer,
                    position,
                    values[IndicatorConfig.volumeMa2Index],
                    secondAnimValue,
                    secondLinePaint,
                    values[IndicatorConfig.volumeMa2Index + valueOffset]
            );
        }
    }

    /**
     * 绘制成交量柱状线
     */
    public final void drawVolumeBar(Canvas canvas, float baseLine, float volume, float open, float close, ChartView renderer, int position) {
        // baseLine is the bar's horizontal centre, and the half width scales with the chart's
        // horizontal zoom; e.g. barWidth 10 at scale 1.5 gives 7.5 on each side.
        float halfBarWidth = barWidth / 2 * renderer.getScaleX();
        float left;
        float top;
        float right;
        float bottom;
        int all = renderer.getChildBottom();
        // For the animated last item, the top follows the chart's animated volume rather than this
        // position's volume.
        if(position == lastIndex - 1 && renderer.isAnimationEnabled()) {
            top = renderer.getChildY(renderer.getAnimatedVolume()); //成交量柱状上边值
        }else {
            top = renderer.getChildY(volume); //成交量柱状上边值
        }
        // A non-zero volume keeps the top at least 2 pixels above the bottom so the bar stays
        // visible; e.g. with a bottom of 300, a top of 299 becomes 298. A zero volume is not
        // clamped.
        if (0f != volume) top = top > all - 2 ? all - 2 : top;

        Paint paint;
        // For these style codes the bar is only one stroke wide and uses fillPaint;
        // halfStrokeWidth stays 0 until setLineWidth is called. Otherwise the bar is barWidth wide
        // and coloured by the open-to-close move, and an unchanged price counts as a rise.
        if (renderer.getChildLineStyle() == 4102 || renderer.getMainChartType() == 4101) {
            left = baseLine - halfStrokeWidth;
            right = baseLine + halfStrokeWidth;
            bottom = all;
            paint = fillPaint;
        } else {
            if (close >= open) {
                //用这根柱开盘价和收盘价比较，上涨的价格使用上涨的颜色
                left = baseLine - halfBarWidth;
                right = baseLine + halfBarWidth;
                bottom = all;
                paint = risePaint;
            } else {
                //用这根柱开盘价和收盘价比较,下跌的价格使用下跌的颜色
                left = baseLine - halfBarWidth;
                right = baseLine + halfBarWidth;
                bottom = all;
                paint = fallPaint;
            }
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 绘制均线值
     */
    public final void drawMaLine(float baseLine, float x, @NotNullParam Canvas canvas, @NotNullParam ChartView renderer, int position, float maValue, float animValue, Paint oldPaint, float oldAnimValue) {
        // An average equal to Float.MIN_VALUE has no value, so nothing is drawn.
        if (Float.MIN_VALUE == maValue) return;

        // The line's end value is the shifted slot. For the animated last item with a non-zero
        // animated value, the current animation value replaces it, so the end moves during the
        // animation.
        float value = oldAnimValue;
        if (position == lastIndex - 1 && 0f != animValue && renderer.isAnimationEnabled()) {
            value = animValue;
        }
        renderer.drawChildLine(canvas,
                oldPaint,
                baseLine,
                maValue,
                x,
                value
        );
    }

    /**
     * 绘制数据
     */
    @Override
    public void drawText(@NotNullParam Canvas canvas, @NotNullParam ChartView renderer, float baseLine, float x, int position, float[] values) {
        // baseLine is the horizontal start, moved by offsetX, and advances by each text's width; x
        // is the vertical baseline. Texts read the unshifted slots and are separated by two
        // spaces.
        baseLine += offsetX;
        String volumeText;
        if (position == lastIndex - 1 && renderer.isAnimationEnabled()) {
            volumeText = volumeLabel + getValueFormatter().format(renderer.getAnimatedVolume()) + "  ";
        } else {
            volumeText = volumeLabel + getValueFormatter().format(values[IndicatorConfig.volumeIndex]) + "  ";
        }
        canvas.drawText(volumeText, baseLine, x, textPaint);
        baseLine += textPaint.measureText(volumeText);

        String firstMaText;
        // An animated average of 0 counts as unset, so the text falls back to the array value.
        if (position == lastIndex - 1 && renderer.isAnimationEnabled() && 0f != firstAnimValue) {
            firstMaText = firstMaLabel + getValueFormatter().format(firstAnimValue) + "  ";
        } else {
            firstMaText = firstMaLabel + getValueFormatter().format(values[IndicatorConfig.volumeMa1Index]) + "  ";
        }
        canvas.drawText(firstMaText, baseLine, x, firstLinePaint);

        baseLine += firstLinePaint.measureText(firstMaText);

        String secondMaText;
        if (position == lastIndex - 1 && renderer.isAnimationEnabled() && 0f != secondAnimValue) {
            secondMaText = secondMaLabel + getValueFormatter().format(secondAnimValue) + "  ";
        } else {
            secondMaText = secondMaLabel + getValueFormatter().format(values[IndicatorConfig.volumeMa2Index]) + "  ";
        }
        canvas.drawText(secondMaText, baseLine, x, secondLinePaint);
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void updateValues(ChartView renderer, float... values) {
        // Only firstAnimValue decides the branch. While it is 0, both averages are copied
        // directly, so the first update after construction or resetAnimation does not animate.
        // Afterwards each change starts an animation from the current value, and its listener
        // writes every frame back into the field that drawing reads. A real first average of 0
        // makes every update copy directly.
        if (0f == firstAnimValue) {
            firstAnimValue = values[IndicatorConfig.volumeMa1Index]; //第一条MA
            secondAnimValue = values[IndicatorConfig.volumeMa2Index]; //第二条MA
        } else {
            renderer.animateValue(
                    firstAnimValue, values[IndicatorConfig.volumeMa1Index],
                    (animation) -> updateFirstAnimValue(animation)
            );
            renderer.animateValue(
                    secondAnimValue, values[IndicatorConfig.volumeMa2Index],
                    (animation) -> updateSecondAnimValue(animation)
            );
        }
    }

    private void updateFirstAnimValue(ValueAnimator animator) {
        this.firstAnimValue = (float) animator.getAnimatedValue();
    }

    private void updateSecondAnimValue(ValueAnimator animator) {
        this.secondAnimValue = (float) animator.getAnimatedValue();
    }

    @Override
    public void resetAnimation() {
        // Zeroing marks both animated averages as unset for updateValues and the drawing methods.
        firstAnimValue = 0f;
        secondAnimValue = 0f;
    }

    @Override
    public void setItemCount(int lastIndex) {
        // The parameter is used as an item count: with 50 items, position 49 is the animated one.
        this.lastIndex = lastIndex;
    }

}
