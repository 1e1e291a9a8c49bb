// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry serves: a SeekBar from 0 to
// a max (100 unless set), with evenly spaced tick marks and a listener told of every move.
// Layout attributes: isb_max, isb_ticks_count.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.kes.exe.mooex.R;

public class IndicatorSeekBar extends AppCompatSeekBar {

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tickCount;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        setMax(array.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f));
        tickCount = array.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        array.recycle();
        tickPaint.setColor(0xFFBBBBBB);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onSeeking(new SeekParams(IndicatorSeekBar.this, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        // Rounds to a whole number, so a max of 99.5 becomes 100; the library keeps a float range.
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public float getProgressFloat() {
        // Always a whole number here, because setProgress and the SeekBar beneath keep ints; the
        // library can report fractional progress.
        return getProgress();
    }

    /** Tick marks at both ends and evenly between; fewer than two draws none. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (tickCount >= 2) {
            float left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
            float radius = 3 * getResources().getDisplayMetrics().density;
            for (int i = 0; i < tickCount; i++) {
                canvas.drawCircle(left + width * i / (tickCount - 1), getHeight() / 2f, radius, tickPaint);
            }
        }
        super.onDraw(canvas);
    }
}
