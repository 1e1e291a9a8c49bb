package app.touch;

import android.view.MotionEvent;

import app.scale.ScaleController;

/**
 * Pinch handler that scales the controller by the ratio of finger spans between successive events.
 */
public class ScaleTouchHandler implements ScaleTouchListener {

    public final ScaleController controller;

    public boolean scaling;
    public float lastSpan;

    public ScaleTouchHandler(final ScaleController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A gesture taken over by a parent leaves no span for the next one
            lastSpan = 0;
        }
        if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
            // Save the span when a second pointer goes down
            lastSpan = this.getSpan(event);
            return true;
        }
        else if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
            // Clean up after scaling
            lastSpan = 0;
            // A zero span turns off the move branch until the next pointer-down records a span.
            this.controller.onScaleEnd();
            scaling = true;
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE && lastSpan != 0) {
            // Scaling action
            final float nextSpan = this.getSpan(event);
            // The lastSpan != 0 check above keeps this from dividing by zero. For example, a span
            // going from 100 to 120 at scale 2 gives 2.4.
            this.controller.setScale(nextSpan * controller.getScale() / lastSpan);
            // Remember the span to handle further moves
            lastSpan = nextSpan;
            return true;
        }
        return false;
    }

    @Override
    public boolean isScaling() {
        return this.scaling;
    }

    @Override
    public void setScaling(final boolean scaling) {
        this.scaling = scaling;
    }

    /**
     * Distance between pointers 0 and 1, so the event must carry at least two pointers.
     */
    public final float getSpan(final MotionEvent event) {
        return (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
    }

}
