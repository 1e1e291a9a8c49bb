package util

import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object ViewEffects {

    /** Shakes the view sideways, to show that its input is wrong. */
    fun markError(view: View) {
        view.startAnimation(TranslateAnimation(0f, 12f, 0f, 0f).apply {
            duration = 400
            interpolator = CycleInterpolator(3f)
        })
    }
}
