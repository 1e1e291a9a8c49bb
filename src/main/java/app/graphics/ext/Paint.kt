/*
 * Lets a Paint take a compat blend mode as an infix call, handing it to PaintCompat.
 */
package app.graphics.ext

import android.graphics.Paint
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat

infix fun Paint.setBlendMode(blendModeCompat: BlendModeCompat?) =
	PaintCompat.setBlendMode(this,blendModeCompat)
