/*
 * Declares touch-event handling plus a scaling flag that can be read and set.
 */
package app.touch;

import android.view.MotionEvent;

public interface ScaleTouchListener {
    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setScaling(boolean scaling);
}
