/*
 * Stand-in for the K-line chart library's chart view (com.icechao.klinelib, not served). It keeps
 * the setter names the callers use (the formatters and the slide listener by the library's own
 * names) and draws through the app's own chart.ChartView (candles, MA/BOLL, time-sharing line,
 * volume, MACD/KDJ/RSI/WR). Setters whose effect the callers don't show are accepted and change
 * nothing here: p1, n2, F2, X1, w1, G2, W3, d3, t2, and V3's flag.
 */
package com.icechao.klinelib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import chart.ChartView;
import chart.KChartBase;

import com.icechao.klinelib.adapter.KLineChartAdapter;
import com.icechao.klinelib.callback.SlidListener;
import com.icechao.klinelib.formatter.DateFormatter;
import com.icechao.klinelib.formatter.ValueFormatter;

public class KChartView extends ChartView {

    /** Told which bar a long press selected. */
    public interface OnSelectedChangedListener {
        void onSelectedChanged(View view, KChartBase point, int index);
    }

    private KLineChartAdapter<?> adapter;
    private SlidListener slidListener;
    private OnSelectedChangedListener selectedListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setItems(adapter.getDataSource());
        }
    };

    public KChartView(Context context) {
        super(context);
    }

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter whose bars the chart shows. */
    public void o1(KLineChartAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            setItems(adapter.getDataSource());
        }
    }

    /** Main area: 4102 time-sharing line, 4103 candles. */
    public void V1(int type) {
        displayType = type;
        invalidate();
    }

    /** Main indicator: 1001 MA, 1002 BOLL, 1003 none. */
    public void S0(int status) {
        mainStatus = status;
        invalidate();
    }

    /** Lower indicator: 4001 none, 4002 MACD, 4003 KDJ, 4004 RSI, 4005 WR. */
    public void Q1(int status) {
        subStatus = status;
        invalidate();
    }

    /** Drops the selection and restarts the newest bar's animation, before a change of view. */
    public void Z0() {
        selectedIndex = -1;
        resetAnimation();
        invalidate();
    }

    /** Shows the loading mark. */
    public void c4() {
        loading = true;
        invalidate();
    }

    /** Hides the loading mark. */
    public void Y0() {
        loading = false;
        invalidate();
    }

    /** Drawn while loading instead of the default arc; null keeps the arc. */
    public void e2(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    /** Bar slot width in px before zooming. */
    public void H3(float width) {
        pointWidth = width;
        invalidate();
    }

    public void k3(float textSize) {
        setTextSize(textSize);
        invalidate();
    }

    public void n(float lineWidth) {
        setLineWidth(lineWidth);
        invalidate();
    }

    public void o(float gridLineWidth) {
        gridPaint.setStrokeWidth(gridLineWidth);
        invalidate();
    }

    /** Colour of the first MA line (and the first volume MA). */
    public void E3(int color) {
        linePaints[0].setColor(color);
        applyColors();
    }

    /** Colour of the second MA line (and the second volume MA). */
    public void J3(int color) {
        linePaints[1].setColor(color);
        applyColors();
    }

    /** Rising bars. */
    public void P1(int color) {
        upPaint.setColor(color);
        applyColors();
    }

    /** Falling bars. */
    public void K1(int color) {
        downPaint.setColor(color);
        applyColors();
    }

    /** The time-sharing line. */
    public void j3(int color) {
        timeLinePaint.setColor(color);
        applyColors();
    }

    /** The area under the time-sharing line. */
    public void e3(int color) {
        timeFillPaint.setColor(color);
        invalidate();
    }

    public void L1(int rows) {
        gridRows = rows;
        invalidate();
    }

    public void O1(int columns) {
        gridColumns = columns;
        invalidate();
    }

    public void M1(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    /** The selection line's colour. */
    public void V3(int color, boolean flag) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /** Animation time of the newest bar's changes, in ms. */
    public void d2(int duration) {
        animationDuration = duration;
    }

    public void v1(boolean animate) {
        animationEnabled = animate;
    }

    /** Room kept right of the newest bar, in px. */
    public void x2(int padding) {
        rightPadding = padding;
        invalidate();
    }

    public void w2(OnSelectedChangedListener listener) {
        selectedListener = listener;
    }

    public void setSlidListener(SlidListener listener) {
        slidListener = listener;
    }

    /** Formats prices: the main and indicator labels and the price axis. */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
        maRenderer.setValueFormatter(formatter);
        singleRenderer.setValueFormatter(formatter);
        invalidate();
    }

    /** Formats volumes. */
    public void setVolFormatter(ValueFormatter formatter) {
        volumeRenderer.setValueFormatter(formatter);
        invalidate();
    }

    /** Formats the time axis. */
    public void setDateTimeFormatter(DateFormatter formatter) {
        dateFormatter = formatter;
        invalidate();
    }

    public void p1(boolean flag) {
    }

    public void n2(int mode) {
    }

    public void F2(boolean flag) {
    }

    public void X1(float size) {
    }

    public void w1(int mode) {
    }

    public void G2(float size) {
    }

    public void W3(int mode) {
    }

    public void d3(float size) {
    }

    public void t2(int mode) {
    }

    @Override
    protected void onScrolledToEnd(boolean left) {
        if (slidListener == null) {
            return;
        }
        if (left) {
            slidListener.a();
        } else {
            slidListener.b();
        }
    }

    @Override
    protected void onSelected(int index) {
        if (selectedListener != null && index >= 0 && adapter != null && index < adapter.getCount()) {
            selectedListener.onSelectedChanged(this, adapter.getDataSource().get(index), index);
        }
    }
}
