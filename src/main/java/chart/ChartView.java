/*
 * Draws a scrollable, zoomable K-line chart from a list of KChartBase bars. setItems turns the
 * bars into one float record per bar (prices, volume and every indicator, at the slots
 * IndicatorConfig names). It tells the three renderers the count and the newest record, and may
 * animate the newest volume. Each onDraw lays out the main, volume and indicator areas, picks the
 * bars in view, measures their value ranges, then draws grid, bars, selection line, labels and
 * axes in that order. Drags change scrollOffset and pinches reach setScale through
 * ScaleTouchHandler; both clamp the offset to 0..maxScroll.
 */
package chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.scale.ScaleController;
import app.touch.ScaleTouchHandler;

import com.icechao.klinelib.formatter.DateFormatter;
import com.icechao.klinelib.formatter.ValueFormatter;

import config.IndicatorConfig;

import indicator.MaLabelRenderer;
import indicator.SingleLabelRenderer;
import indicator.VolumeLabelRenderer;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The K-line chart: a main area (candles with MA or BOLL, or the time-sharing line with its
 * average), the volume area (the renderers call it the child area) and an optional indicator
 * area (MACD, KDJ, RSI or WR). It scrolls with a drag, zooms with a pinch (ScaleTouchHandler)
 * and selects a bar with a long press.
 */
public class ChartView extends View implements ScaleController {

    /**
     * mainStatus, subStatus and displayType each hold one of these constants; within this class
     * they are only compared for equality.
     */
    private static final int MAIN_MA = 1001;
    private static final int MAIN_BOLL = 1002;
    private static final int SUB_NONE = 4001;
    private static final int SUB_MACD = 4002;
    private static final int SUB_KDJ = 4003;
    private static final int SUB_RSI = 4004;
    private static final int SUB_WR = 4005;
    private static final int TYPE_TIME_LINE = 4102;
    private static final int TYPE_K_LINE = 4103;

    /**
     * Fills record slots that have no value yet, such as a moving average before enough bars
     * exist; the code here compares slots with it before ranging, drawing or labelling them.
     */
    private static final float NONE = Float.MIN_VALUE;

    protected final MaLabelRenderer maRenderer;
    protected final VolumeLabelRenderer volumeRenderer;
    protected final SingleLabelRenderer singleRenderer;

    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint timeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The k-th line of a group (MA, BOLL, KDJ and the others) uses linePaints[k], so no group here
     * draws more than three lines.
     */
    protected final Paint[] linePaints = new Paint[3];

    protected ValueFormatter valueFormatter = new ValueFormatter();
    protected DateFormatter dateFormatter;
    protected Drawable loadingDrawable;

    protected int mainStatus = MAIN_MA;
    protected int subStatus = SUB_NONE;
    protected int displayType = TYPE_K_LINE;
    protected int gridRows = 4;
    protected int gridColumns = 4;
    /** Width of one bar's slot before zooming. */
    protected float pointWidth;
    /** Room kept right of the newest bar. */
    protected float rightPadding;
    protected boolean animationEnabled = true;
    protected long animationDuration = 300;
    protected boolean loading;
    /**
     * -1 means no selection; setItems resets it when the new data has no bar at that index.
     */
    protected int selectedIndex = -1;

    /**
     * Kept alongside records for the dates used in setItems and on the date axis.
     */
    private List<? extends KChartBase> items = Collections.emptyList();
    /**
     * One array per bar, each IndicatorConfig.getValueStride() floats long, rebuilt by
     * computeRecords on every setItems.
     */
    private float[][] records = new float[0][];
    /**
     * Zoom factor, kept between 0.5 and 4 by setScale.
     */
    private float scale = 1f;
    /**
     * Pixels dragged from rest: 0 puts the newest bar at the right edge, and maxScroll() puts the
     * oldest bar at the left edge.
     */
    private float scrollOffset;
    /**
     * Read by the volume renderer through getAnimatedVolume; the update listener in setItems moves
     * it during an animation.
     */
    private float animatedVolume;
    private final ScaleTouchHandler scaleTouchHandler = new ScaleTouchHandler(this);
    private final GestureDetector gestureDetector;

    /**
     * Recomputed by layoutAreas on each draw from the view size and text height.
     */
    private final RectF mainRect = new RectF();
    private final RectF childRect = new RectF();
    private final RectF subRect = new RectF();
    /**
     * Recomputed by measureRanges on each draw, over the bars in view only.
     */
    private float mainMax;
    private float mainMin;
    private float childMax;
    private float subMax;
    private float subMin;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 a bar slot is 16 px at scale 1 and 32 px at scale 2.
        pointWidth = 8 * density;
        int[] colors = {0xFFF6A623, 0xFF4DA3FF, 0xFFB37FEB};
        for (int i = 0; i < linePaints.length; i++) {
            linePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaints[i].setColor(colors[i]);
        }
        textPaint.setColor(Color.GRAY);
        gridPaint.setColor(0xFFE6E6E6);
        upPaint.setColor(0xFF00B897);
        downPaint.setColor(0xFFFF4757);
        timeLinePaint.setColor(0xFF00B897);
        timeLinePaint.setStyle(Paint.Style.STROKE);
        timeFillPaint.setColor(0x3300B897);
        selectedPaint.setColor(Color.DKGRAY);
        // The renderers must exist before setTextSize, setLineWidth and applyColors, which all
        // reach them through drawers().
        maRenderer = new MaLabelRenderer(context);
        volumeRenderer = new VolumeLabelRenderer(context);
        singleRenderer = new SingleLabelRenderer(context);
        setTextSize(10 * density);
        setLineWidth(density);
        applyColors();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes onTouchEvent claim the gesture, so the
                // view keeps receiving the moves that become scrolls and long presses.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new one, so a finger moving right gives a
                // negative value and the negation scrolls toward older bars.
                scrollChart(-distanceX);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Selects the bar nearest the press; a single tap clears the selection.
                select(indexAt(e.getX()));
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(-1);
                return true;
            }
        });
    }

    /** The series now in the chart; the list is read again on each draw. */
    protected void setItems(List<? extends KChartBase> items) {
        // The old newest record and date are captured before the fields are replaced, because the
        // comparison below needs both.
        float[] oldNewest = records.length > 0 ? records[records.length - 1] : null;
        long oldDate = this.items.isEmpty() ? -1 : this.items.get(this.items.size() - 1).getDate();
        this.items = items;
        records = computeRecords(items);
        int count = records.length;
        for (IndicatorDrawer drawer : drawers()) {
            drawer.setItemCount(count);
        }
        if (count > 0) {
            float[] newest = records[count - 1];
            // Equal dates on the newest bar mean the live bar was updated rather than a new bar
            // added; example: old newest date T and new newest date T give sameBar.
            boolean sameBar = oldNewest != null && items.get(count - 1).getDate() == oldDate;
            if (!sameBar) {
                // A new bar, or a first load, restarts the renderers' animations.
                resetAnimation();
            }
            for (IndicatorDrawer drawer : drawers()) {
                // Each renderer receives the newest record, after the item count above.
                drawer.updateValues(this, newest);
            }
            if (sameBar && animationEnabled) {
                // Only a live-bar update animates, from the old volume to the new one; a new bar
                // jumps straight to its value.
                animateValue(oldNewest[IndicatorConfig.volumeIndex], newest[IndicatorConfig.volumeIndex],
                        animation -> animatedVolume = (float) animation.getAnimatedValue());
            } else {
                animatedVolume = newest[IndicatorConfig.volumeIndex];
            }
        }
        // A selection beyond the new data is dropped; example: index 150 with 100 bars becomes -1.
        if (selectedIndex >= count) {
            selectedIndex = -1;
        }
        // maxScroll depends on the bar count, so a shorter list may need a smaller offset.
        clampScroll();
        invalidate();
    }

    protected void resetAnimation() {
        for (IndicatorDrawer drawer : drawers()) {
            drawer.resetAnimation();
        }
    }

    protected void setTextSize(float size) {
        textPaint.setTextSize(size);
        for (Paint paint : linePaints) {
            paint.setTextSize(size);
        }
        for (IndicatorDrawer drawer : drawers()) {
            drawer.setTextSize(size);
        }
    }

    protected void setLineWidth(float width) {
        timeLinePaint.setStrokeWidth(width);
        selectedPaint.setStrokeWidth(width);
        for (Paint paint : linePaints) {
            paint.setStrokeWidth(width);
        }
        for (IndicatorDrawer drawer : drawers()) {
            drawer.setLineWidth(width);
        }
    }

    /** Hands the chart's colours on to the renderers' paints. */
    protected void applyColors() {
        // MA lines take the three line colours, the single line takes the third, and volume takes
        // the first two plus the rise, fall, fill and text colours.
        maRenderer.setFirstColor(linePaints[0].getColor());
        maRenderer.setSecondColor(linePaints[1].getColor());
        maRenderer.setThirdColor(linePaints[2].getColor());
        singleRenderer.setPrimaryColor(linePaints[2].getColor());
        volumeRenderer.setFirstLineColor(linePaints[0].getColor());
        volumeRenderer.setSecondLineColor(linePaints[1].getColor());
        volumeRenderer.setRiseColor(upPaint.getColor());
        volumeRenderer.setFallColor(downPaint.getColor());
        volumeRenderer.setFillColor(timeLinePaint.getColor());
        volumeRenderer.setTextColor(textPaint.getColor());
        invalidate();
    }

    private IndicatorDrawer[] drawers() {
        // Built on each call; if called before the constructor makes the renderers it would hold
        // nulls.
        return new IndicatorDrawer[]{maRenderer, volumeRenderer, singleRenderer};
    }

    // ---- what the renderers use ----

    public Paint getTextPaint() {
        return textPaint;
    }

    /** The zoom factor: bars are pointWidth times this wide. */
    @Override
    public float getScaleX() {
        // Overrides View.getScaleX to report the zoom factor rather than the view's transform
        // scale.
        return scale;
    }

    public int getChildBottom() {
        return (int) childRect.bottom;
    }

    public float getChildY(float value) {
        // Example: childMax 1000, area 100 px high with bottom at 500, value 250 gives 500 - 0.25
        // * 100 = 475.
        return childRect.bottom - value / childMax * childRect.height();
    }

    private float getMainY(float value) {
        // Example: range 90..110, area 200 px high with bottom at 300, value 100 gives 300 - 0.5 *
        // 200 = 200.
        return mainRect.bottom - (value - mainMin) / (mainMax - mainMin) * mainRect.height();
    }

    public void drawMainLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        canvas.drawLine(startX, getMainY(startValue), stopX, getMainY(stopValue), paint);
    }

    public void drawChildLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        canvas.drawLine(startX, getChildY(startValue), stopX, getChildY(stopValue), paint);
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /** The newest bar's volume as it animates from its last value to the new one. */
    public float getAnimatedVolume() {
        return animatedVolume;
    }

    /** How the main area draws its bars: TYPE_K_LINE or TYPE_TIME_LINE. */
    public int getMainChartType() {
        return displayType;
    }

    /** The lower areas follow the main area's bar style. */
    public int getChildLineStyle() {
        return displayType;
    }

    public void animateValue(float from, float to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(listener);
        // Redraws on every frame, so callers need not invalidate in their own listener.
        animator.addUpdateListener(animation -> invalidate());
        animator.start();
    }

    // ---- zoom and scroll ----

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        // Example: a pinch asking for 6 gets 4 and one asking for 0.2 gets 0.5.
        this.scale = Math.max(0.5f, Math.min(4f, scale));
        // A new zoom changes maxScroll, so the offset is clamped again.
        clampScroll();
        invalidate();
    }

    @Override
    public void onScaleEnd() {
        clampScroll();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch handler sees every event first, including single-pointer ones.
        boolean scaled = scaleTouchHandler.onTouchEvent(event);
        // With two or more pointers the gesture detector is skipped, so a pinch does not also
        // scroll or long-press.
        if (event.getPointerCount() > 1) {
            return true;
        }
        // The detector reports true on the down event, so the view keeps the gesture even when no
        // pinch is running.
        return gestureDetector.onTouchEvent(event) || scaled;
    }

    /** Positive distances bring older bars in from the left. */
    private void scrollChart(float distance) {
        scrollOffset += distance;
        float max = maxScroll();
        // Checked before clamping: a drag that pushes past either end calls onScrolledToEnd on
        // each such move, not only on the first.
        if (scrollOffset >= max && distance > 0) {
            onScrolledToEnd(true);
        } else if (scrollOffset <= 0 && distance < 0) {
            onScrolledToEnd(false);
        }
        // Clamps after the callback, so the callback sees the offset before it is clamped.
        clampScroll();
        invalidate();
    }

    /** Called when a drag reaches the oldest bar (left) or the newest one. */
    protected void onScrolledToEnd(boolean left) {
    }

    /** Called when a long press selects a bar, with -1 when the selection goes. */
    protected void onSelected(int index) {
    }

    private void select(int index) {
        selectedIndex = index;
        onSelected(index);
        invalidate();
    }

    private float barWidth() {
        return pointWidth * scale;
    }

    private float maxScroll() {
        // Example: 200 bars 10 px wide in a 1000 px view with no right padding give 2000 - 1000 =
        // 1000; if all bars fit, 0.
        return Math.max(0, count() * barWidth() - getWidth() + rightPadding);
    }

    private void clampScroll() {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
    }

    private int count() {
        // The smaller of the two sizes keeps indexes inside both the item list and the records.
        return Math.min(items.size(), records.length);
    }

    private float xOf(int index) {
        // Example: width 1000, no padding, bar 10, offset 0, 200 bars: the newest bar (199) is at
        // 995 and bar 100 at 995 - 99 * 10 = 5.
        return getWidth() - rightPadding - barWidth() / 2 + scrollOffset - (count() - 1 - index) * barWidth();
    }

    private int indexAt(float x) {
        // The inverse of xOf, rounded to the nearest bar and clamped: with the same numbers, x = 5
        // gives round(199 - 990 / 10) = 100; with no bars, -1.
        int index = Math.round(count() - 1 - (getWidth() - rightPadding - barWidth() / 2 + scrollOffset - x) / barWidth());
        return count() == 0 ? -1 : Math.max(0, Math.min(count() - 1, index));
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getFontSpacing();
        layoutAreas(textHeight);
        volumeRenderer.setBarWidth(pointWidth * 0.8f);
        drawGrid(canvas);
        int count = count();
        if (count > 0) {
            // Example: width 1000, bar 10, offset 0, no padding, 200 bars gives start floor(199 -
            // 100) = 99 and end min(199, 200) = 199, bar 99 lying half off the left edge.
            int start = Math.max(0, (int) Math.floor(count - 1 - (getWidth() - rightPadding + scrollOffset) / barWidth()));
            int end = Math.min(count - 1, (int) Math.ceil(count - (scrollOffset - rightPadding) / barWidth()));
            // Ranges cover only the bars in view, so the vertical scale fits what is on screen.
            measureRanges(start, end);
            for (int i = start; i <= end; i++) {
                drawBar(canvas, i);
            }
            // The labels follow the selected bar, or the newest when nothing is selected.
            int shown = selectedIndex >= 0 ? selectedIndex : count - 1;
            if (selectedIndex >= 0) {
                float x = xOf(selectedIndex);
                // The selection line runs from the top of the main area to the bottom of the
                // lowest area in use.
                canvas.drawLine(x, mainRect.top, x, subStatus == SUB_NONE ? childRect.bottom : subRect.bottom, selectedPaint);
            }
            drawLabels(canvas, shown, textHeight);
            drawAxes(canvas, start, end, textHeight);
        }
        // The loading mark is drawn last, over the chart.
        if (loading) {
            drawLoading(canvas);
        }
    }

    private void layoutAreas(float textHeight) {
        // A band of 1.5 text heights is kept at top and bottom. Example: height 600, text 20: 540
        // px remain; with an indicator area the main area gets 324 and the volume and indicator
        // areas 108 each, otherwise 405 and 135.
        float top = textHeight * 1.5f;
        float height = getHeight() - top - textHeight * 1.5f;
        boolean sub = subStatus != SUB_NONE;
        float mainHeight = height * (sub ? 0.6f : 0.75f);
        float lowerHeight = sub ? height * 0.2f : height * 0.25f;
        mainRect.set(0, top, getWidth(), top + mainHeight);
        // The gap of 1.2 text heights above the volume area holds its labels.
        childRect.set(0, mainRect.bottom + textHeight * 1.2f, getWidth(), mainRect.bottom + lowerHeight);
        // Without an indicator area this rect is not drawn into.
        subRect.set(0, childRect.bottom + textHeight * 1.2f, getWidth(), childRect.bottom + (sub ? lowerHeight : 0));
    }

    private void drawGrid(Canvas canvas) {
        float bottom = subStatus == SUB_NONE ? childRect.bottom : subRect.bottom;
        for (int row = 0; row <= gridRows; row++) {
            // Math.max(1, …) avoids dividing by zero when gridRows is 0; the lines span from the
            // main area's top to the lowest area in use.
            float y = mainRect.top + (bottom - mainRect.top) * row / Math.max(1, gridRows);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        for (int column = 0; column <= gridColumns; column++) {
            float x = (float) getWidth() * column / Math.max(1, gridColumns);
            canvas.drawLine(x, mainRect.top, x, bottom, gridPaint);
        }
    }

    private boolean timeLine() {
        return displayType == TYPE_TIME_LINE;
    }

    private void measureRanges(int start, int end) {
        mainMax = -Float.MAX_VALUE;
        mainMin = Float.MAX_VALUE;
        // The volume scale starts at 0, so zero is always its bottom.
        childMax = 0;
        subMax = -Float.MAX_VALUE;
        subMin = Float.MAX_VALUE;
        for (int i = start; i <= end; i++) {
            float[] r = records[i];
            if (timeLine()) {
                // The time line ranges on the close alone, plus the single average when present.
                widenMain(r[IndicatorConfig.closeIndex], r[IndicatorConfig.closeIndex]);
                if (r[IndicatorConfig.singleIndex] != NONE) {
                    widenMain(singleRenderer.getMaxValue(r), singleRenderer.getMinValue(r));
                }
            } else {
                widenMain(r[IndicatorConfig.highIndex], r[IndicatorConfig.lowIndex]);
                // The MA and BOLL lines widen the range only once their values exist, so early
                // bars do not pull NONE into it.
                if (mainStatus == MAIN_MA && r[IndicatorConfig.ma1Index] != NONE) {
                    widenMain(maRenderer.getMaxValue(r), maRenderer.getMinValue(r));
                } else if (mainStatus == MAIN_BOLL && r[IndicatorConfig.bollMidIndex] != NONE) {
                    widenMain(r[IndicatorConfig.bollUpIndex], r[IndicatorConfig.bollDownIndex]);
                }
            }
            childMax = Math.max(childMax, volumeRenderer.getMaxValue(r[IndicatorConfig.volumeIndex],
                    r[IndicatorConfig.volumeMa1Index], r[IndicatorConfig.volumeMa2Index]));
            for (int index : subIndexes()) {
                if (r[index] != NONE) {
                    subMax = Math.max(subMax, r[index]);
                    subMin = Math.min(subMin, r[index]);
                }
            }
        }
        // A flat range would divide by zero in getMainY; example: every price 100 gives 99..101.
        if (mainMax - mainMin < 1e-6f) {
            mainMax += 1;
            mainMin -= 1;
        }
        if (childMax <= 0) {
            childMax = 1;
        }
        // With no indicator values in view the range becomes 0..1; a single flat value v becomes
        // v-1..v+1.
        if (subMax <= subMin) {
            subMax = subMin == Float.MAX_VALUE ? 1 : subMax + 1;
            subMin = subMin == Float.MAX_VALUE ? 0 : subMin - 1;
        }
    }

    private void widenMain(float max, float min) {
        mainMax = Math.max(mainMax, max);
        mainMin = Math.min(mainMin, min);
    }

    /**
     * Record slots ranged and drawn for the chosen indicator; none when the indicator area is off.
     */
    private int[] subIndexes() {
        switch (subStatus) {
            case SUB_MACD:
                return new int[]{IndicatorConfig.difIndex, IndicatorConfig.deaIndex, IndicatorConfig.macdIndex};
            case SUB_KDJ:
                return new int[]{IndicatorConfig.kIndex, IndicatorConfig.dIndex, IndicatorConfig.jIndex};
            case SUB_RSI:
                return new int[]{IndicatorConfig.rsiIndex};
            case SUB_WR:
                return new int[]{IndicatorConfig.wrIndex};
            default:
                return new int[0];
        }
    }

    private float subY(float value) {
        return subRect.bottom - (value - subMin) / (subMax - subMin) * subRect.height();
    }

    private void drawBar(Canvas canvas, int i) {
        int stride = IndicatorConfig.getValueStride();
        // Holds the previous bar's record followed by this bar's, which is the layout the
        // renderers' drawGraph reads; for bar 0 both halves are bar 0.
        float[] values = new float[stride * 2];
        System.arraycopy(records[Math.max(0, i - 1)], 0, values, 0, stride);
        System.arraycopy(records[i], 0, values, stride, stride);
        float[] r = records[i];
        float[] prev = records[Math.max(0, i - 1)];
        float x = xOf(i);
        // The previous bar's x, one bar width to the left.
        float prevX = x - barWidth();
        if (timeLine()) {
            // The first bar has no segment to the left.
            if (i > 0) {
                float y0 = getMainY(prev[IndicatorConfig.closeIndex]);
                float y1 = getMainY(r[IndicatorConfig.closeIndex]);
                // Fills the area under the segment down to the main area's bottom before stroking
                // the line over it.
                Path fill = new Path();
                fill.moveTo(prevX, mainRect.bottom);
                fill.lineTo(prevX, y0);
                fill.lineTo(x, y1);
                fill.lineTo(x, mainRect.bottom);
                fill.close();
                canvas.drawPath(fill, timeFillPaint);
                canvas.drawLine(prevX, y0, x, y1, timeLinePaint);
            }
            singleRenderer.drawGraph(canvas, prevX, x, this, i, values);
        } else {
            float open = r[IndicatorConfig.openIndex];
            float close = r[IndicatorConfig.closeIndex];
            // close >= open uses the rising colour, so an unchanged bar counts as rising.
            Paint paint = close >= open ? upPaint : downPaint;
            // The body takes 80% of the bar slot, leaving a gap between bars.
            float half = barWidth() * 0.4f;
            canvas.drawLine(x, getMainY(r[IndicatorConfig.highIndex]), x, getMainY(r[IndicatorConfig.lowIndex]), paint);
            float top = getMainY(Math.max(open, close));
            // The body is at least 1 px tall, so a bar whose open equals its close still shows.
            float bottom = Math.max(getMainY(Math.min(open, close)), top + 1);
            canvas.drawRect(x - half, top, x + half, bottom, paint);
            if (mainStatus == MAIN_MA) {
                maRenderer.drawGraph(canvas, prevX, x, this, i, values);
            } else if (mainStatus == MAIN_BOLL && i > 0 && prev[IndicatorConfig.bollMidIndex] != NONE) {
                int[] boll = {IndicatorConfig.bollMidIndex, IndicatorConfig.bollUpIndex, IndicatorConfig.bollDownIndex};
                for (int k = 0; k < boll.length; k++) {
                    drawMainLine(canvas, linePaints[k], prevX, prev[boll[k]], x, r[boll[k]]);
                }
            }
        }
        volumeRenderer.drawGraph(canvas, prevX, x, this, i, values);
        // The MACD histogram is drawn from the zero line up or down to the value, in the rising
        // colour for values of 0 or more.
        if (subStatus == SUB_MACD) {
            float macd = r[IndicatorConfig.macdIndex];
            float zero = subY(0);
            float half = barWidth() * 0.4f;
            canvas.drawRect(x - half, Math.min(zero, subY(macd)), x + half, Math.max(zero, subY(macd)), macd >= 0 ? upPaint : downPaint);
        }
        // For MACD only DIF and DEA are drawn as lines, since the MACD value is the histogram.
        int[] lines = subStatus == SUB_MACD
                ? new int[]{IndicatorConfig.difIndex, IndicatorConfig.deaIndex} : subIndexes();
        // Lines start at the second bar and are skipped while the previous bar has no value.
        for (int k = 0; k < lines.length && i > 0; k++) {
            if (prev[lines[k]] != NONE) {
                canvas.drawLine(prevX, subY(prev[lines[k]]), x, subY(r[lines[k]]), linePaints[k]);
            }
        }
    }

    private void drawLabels(Canvas canvas, int index, float textHeight) {
        float[] r = records[index];
        // The record is copied twice, so renderers reading a previous and a current half both see
        // the labelled bar.
        float[] values = new float[IndicatorConfig.getValueStride() * 2];
        System.arraycopy(r, 0, values, 0, r.length);
        System.arraycopy(r, 0, values, r.length, r.length);
        float left = textHeight / 2;
        // Each label baseline sits in the gap above its area.
        float mainBaseline = mainRect.top - textHeight * 0.4f;
        if (timeLine()) {
            singleRenderer.drawText(canvas, this, left, mainBaseline, index, values);
        } else if (mainStatus == MAIN_MA) {
            maRenderer.drawText(canvas, this, left, mainBaseline, index, values);
        } else if (mainStatus == MAIN_BOLL) {
            drawLineLabels(canvas, left, mainBaseline, "BOLL(" + IndicatorConfig.bollPeriod + "," + IndicatorConfig.bollWidth + ")  ",
                    new String[]{"MB:", "UP:", "DN:"},
                    new int[]{IndicatorConfig.bollMidIndex, IndicatorConfig.bollUpIndex, IndicatorConfig.bollDownIndex}, r);
        }
        volumeRenderer.drawText(canvas, this, left, childRect.top - textHeight * 0.3f, index, values);
        float subBaseline = subRect.top - textHeight * 0.3f;
        switch (subStatus) {
            case SUB_MACD:
                drawLineLabels(canvas, left, subBaseline, "MACD(" + IndicatorConfig.macdShort + "," + IndicatorConfig.macdLong
                                + "," + IndicatorConfig.macdSignal + ")  ", new String[]{"DIF:", "DEA:", "MACD:"},
                        new int[]{IndicatorConfig.difIndex, IndicatorConfig.deaIndex, IndicatorConfig.macdIndex}, r);
                break;
            case SUB_KDJ:
                // The fixed 3,3 matches the thirds smoothing of K and D in computeRecords.
                drawLineLabels(canvas, left, subBaseline, "KDJ(" + IndicatorConfig.kdjPeriod + ",3,3)  ",
                        new String[]{"K:", "D:", "J:"}, new int[]{IndicatorConfig.kIndex, IndicatorConfig.dIndex, IndicatorConfig.jIndex}, r);
                break;
            case SUB_RSI:
                drawLineLabels(canvas, left, subBaseline, "", new String[]{"RSI(" + IndicatorConfig.rsiPeriod + "):"},
                        new int[]{IndicatorConfig.rsiIndex}, r);
                break;
            case SUB_WR:
                drawLineLabels(canvas, left, subBaseline, "", new String[]{"WR(" + IndicatorConfig.wrPeriod + "):"},
                        new int[]{IndicatorConfig.wrIndex}, r);
                break;
            default:
                break;
        }
    }

    /**
     * Labels with a NONE value are skipped, and each text takes the line colour of its position,
     * matching the lines drawn for it.
     */
    private void drawLineLabels(Canvas canvas, float x, float baseline, String title, String[] names, int[] indexes, float[] r) {
        canvas.drawText(title, x, baseline, textPaint);
        x += textPaint.measureText(title);
        for (int k = 0; k < names.length; k++) {
            if (r[indexes[k]] == NONE) {
                continue;
            }
            String text = names[k] + valueFormatter.format(r[indexes[k]]) + "  ";
            canvas.drawText(text, x, baseline, linePaints[k]);
            x += linePaints[k].measureText(text);
        }
    }

    private void drawAxes(Canvas canvas, int start, int end, float textHeight) {
        float right = getWidth() - textHeight / 4;
        drawRight(canvas, valueFormatter.format(mainMax), right, mainRect.top + textHeight);
        drawRight(canvas, valueFormatter.format(mainMin), right, mainRect.bottom - textHeight / 4);
        // The volume maximum uses the volume renderer's formatter; the other axes use this view's.
        drawRight(canvas, volumeRenderer.getValueFormatter().format(childMax), right, childRect.top + textHeight);
        if (subStatus != SUB_NONE) {
            drawRight(canvas, valueFormatter.format(subMax), right, subRect.top + textHeight);
            drawRight(canvas, valueFormatter.format(subMin), right, subRect.bottom - textHeight / 4);
        }
        // Without a date formatter no dates are drawn.
        if (dateFormatter == null) {
            return;
        }
        float baseline = getHeight() - textHeight * 0.4f;
        for (int column = 0; column <= gridColumns; column++) {
            float x = (float) getWidth() * column / Math.max(1, gridColumns);
            // One date per grid column, only when the bar under it is among the bars drawn.
            int index = indexAt(x);
            if (index < start || index > end) {
                continue;
            }
            String date = dateFormatter.a(new Date(items.get(index).getDate()));
            float width = textPaint.measureText(date);
            // Centred on the column but kept inside the view; example: a 60 px date at x = 0
            // starts at 0, not -30.
            canvas.drawText(date, Math.max(0, Math.min(getWidth() - width, x - width / 2)), baseline, textPaint);
        }
    }

    private void drawRight(Canvas canvas, String text, float right, float baseline) {
        // Right-aligns the text so it ends at the given x.
        canvas.drawText(text, right - textPaint.measureText(text), baseline, textPaint);
    }

    private void drawLoading(Canvas canvas) {
        // The mark is three text heights square, centred; without a drawable, an open arc from the
        // top sweeping 270 degrees is drawn.
        float size = textPaint.getTextSize() * 3;
        int left = (int) ((getWidth() - size) / 2);
        int top = (int) ((getHeight() - size) / 2);
        if (loadingDrawable != null) {
            loadingDrawable.setBounds(left, top, (int) (left + size), (int) (top + size));
            loadingDrawable.draw(canvas);
        } else {
            canvas.drawArc(left, top, left + size, top + size, -90, 270, false, timeLinePaint);
        }
    }

    // ---- indicator values ----

    private static float[][] computeRecords(List<? extends KChartBase> items) {
        // Raw prices and volume come first, then the moving averages, then one pass that adds
        // BOLL, MACD, KDJ, RSI and WR.
        int n = items.size();
        float[][] r = new float[n][IndicatorConfig.getValueStride()];
        for (int i = 0; i < n; i++) {
            KChartBase item = items.get(i);
            r[i][IndicatorConfig.openIndex] = item.getOpenPrice();
            r[i][IndicatorConfig.highIndex] = item.getHighPrice();
            r[i][IndicatorConfig.lowIndex] = item.getLowPrice();
            r[i][IndicatorConfig.closeIndex] = item.getClosePrice();
            r[i][IndicatorConfig.volumeIndex] = item.getVolume();
        }
        // The averages must run before the pass below, because BOLL reads the middle band they
        // fill.
        average(r, IndicatorConfig.closeIndex, IndicatorConfig.maPeriod1, IndicatorConfig.ma1Index);
        average(r, IndicatorConfig.closeIndex, IndicatorConfig.maPeriod2, IndicatorConfig.ma2Index);
        average(r, IndicatorConfig.closeIndex, IndicatorConfig.maPeriod3, IndicatorConfig.ma3Index);
        average(r, IndicatorConfig.volumeIndex, IndicatorConfig.volumeMaPeriod1, IndicatorConfig.volumeMa1Index);
        average(r, IndicatorConfig.volumeIndex, IndicatorConfig.volumeMaPeriod2, IndicatorConfig.volumeMa2Index);
        average(r, IndicatorConfig.closeIndex, IndicatorConfig.singlePeriod, IndicatorConfig.singleIndex);
        average(r, IndicatorConfig.closeIndex, IndicatorConfig.bollPeriod, IndicatorConfig.bollMidIndex);
        int close = IndicatorConfig.closeIndex;
        // Running states carried from bar to bar; K and D start at 50.
        float shortEma = 0, longEma = 0, dea = 0, k = 50, d = 50, gain = 0, loss = 0;
        for (int i = 0; i < n; i++) {
            float[] b = r[i];
            // BOLL: the middle band plus and minus bollWidth standard deviations.
            int period = IndicatorConfig.bollPeriod;
            // The middle band exists only from bar period-1 onward, so the window below never
            // reads before bar 0.
            if (b[IndicatorConfig.bollMidIndex] != NONE) {
                float sum = 0;
                for (int j = i - period + 1; j <= i; j++) {
                    float diff = r[j][close] - b[IndicatorConfig.bollMidIndex];
                    sum += diff * diff;
                }
                // Divides by the period, the population standard deviation.
                float sd = (float) Math.sqrt(sum / period);
                b[IndicatorConfig.bollUpIndex] = b[IndicatorConfig.bollMidIndex] + IndicatorConfig.bollWidth * sd;
                b[IndicatorConfig.bollDownIndex] = b[IndicatorConfig.bollMidIndex] - IndicatorConfig.bollWidth * sd;
            } else {
                b[IndicatorConfig.bollUpIndex] = NONE;
                b[IndicatorConfig.bollDownIndex] = NONE;
            }
            // MACD: DIF is the short EMA less the long one, DEA the DIF's EMA, MACD twice the gap.
            shortEma = i == 0 ? b[close] : ema(shortEma, b[close], IndicatorConfig.macdShort);
            longEma = i == 0 ? b[close] : ema(longEma, b[close], IndicatorConfig.macdLong);
            float dif = shortEma - longEma;
            dea = i == 0 ? dif : ema(dea, dif, IndicatorConfig.macdSignal);
            b[IndicatorConfig.difIndex] = dif;
            b[IndicatorConfig.deaIndex] = dea;
            b[IndicatorConfig.macdIndex] = 2 * (dif - dea);
            // KDJ: RSV over kdjPeriod bars, smoothed by thirds.
            float high = -Float.MAX_VALUE, low = Float.MAX_VALUE;
            // Early bars use the shorter window available; example: bar 3 with period 9 uses bars
            // 0 to 3.
            for (int j = Math.max(0, i - IndicatorConfig.kdjPeriod + 1); j <= i; j++) {
                high = Math.max(high, r[j][IndicatorConfig.highIndex]);
                low = Math.min(low, r[j][IndicatorConfig.lowIndex]);
            }
            // Example: high 12, low 8, close 11 gives RSV 75; a flat window gives 50.
            float rsv = high > low ? (b[close] - low) / (high - low) * 100 : 50;
            // Example from K = D = 50 and RSV 75: K = (100 + 75) / 3 ≈ 58.33, D = (100 + 58.33) /
            // 3 ≈ 52.78, J ≈ 175 - 105.56 = 69.44.
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            b[IndicatorConfig.kIndex] = k;
            b[IndicatorConfig.dIndex] = d;
            b[IndicatorConfig.jIndex] = 3 * k - 2 * d;
            // RSI: Wilder's average gain against average loss.
            int rsiPeriod = IndicatorConfig.rsiPeriod;
            if (i > 0) {
                float change = b[close] - r[i - 1][close];
                float up = Math.max(change, 0);
                float down = Math.max(-change, 0);
                // The first rsiPeriod changes are summed as an average (each divided by the
                // period); after that each new change is smoothed in as one period's worth.
                gain = i <= rsiPeriod ? gain + up / rsiPeriod : (gain * (rsiPeriod - 1) + up) / rsiPeriod;
                loss = i <= rsiPeriod ? loss + down / rsiPeriod : (loss * (rsiPeriod - 1) + down) / rsiPeriod;
            }
            // No value until rsiPeriod changes are in. Example: gain 2 and loss 1 give 66.67; no
            // movement at all gives 50.
            b[IndicatorConfig.rsiIndex] = i < rsiPeriod ? NONE : gain + loss == 0 ? 50 : gain / (gain + loss) * 100;
            // WR: how far the close sits below the period's high, in percent of the range.
            int wrPeriod = IndicatorConfig.wrPeriod;
            if (i >= wrPeriod - 1) {
                float wrHigh = -Float.MAX_VALUE, wrLow = Float.MAX_VALUE;
                for (int j = i - wrPeriod + 1; j <= i; j++) {
                    wrHigh = Math.max(wrHigh, r[j][IndicatorConfig.highIndex]);
                    wrLow = Math.min(wrLow, r[j][IndicatorConfig.lowIndex]);
                }
                // Example: high 12, low 8, close 11 gives (12 - 11) / 4 * 100 = 25; a flat window
                // gives 0.
                b[IndicatorConfig.wrIndex] = wrHigh > wrLow ? (wrHigh - b[close]) / (wrHigh - wrLow) * 100 : 0;
            } else {
                b[IndicatorConfig.wrIndex] = NONE;
            }
        }
        return r;
    }

    private static float ema(float previous, float value, int period) {
        // Smoothing factor 2 / (period + 1). Example: previous 10, value 13, period 12 gives (110
        // + 26) / 13 ≈ 10.46.
        return (previous * (period - 1) + value * 2) / (period + 1);
    }

    /** Simple moving average of one value into another slot; NONE until period bars are in. */
    private static void average(float[][] r, int from, int period, int to) {
        // A running sum that drops the value leaving the window. Example: period 3 over 1, 2, 3, 4
        // gives NONE, NONE, 2, then (10 - 1) / 3 = 3.
        float sum = 0;
        for (int i = 0; i < r.length; i++) {
            sum += r[i][from];
            if (period > 0 && i >= period) {
                sum -= r[i - period][from];
            }
            // A period of 0 or less leaves every slot NONE.
            r[i][to] = period > 0 && i >= period - 1 ? sum / period : NONE;
        }
    }
}
