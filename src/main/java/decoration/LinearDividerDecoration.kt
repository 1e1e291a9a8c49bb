package decoration

import android.content.Context
import android.graphics.drawable.InsetDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

/** A list divider ([orientation] as DividerItemDecoration's) drawn from a drawable resource, inset at its ends. */
class LinearDividerDecoration(
    private val context: Context,
    orientation: Int,
    private val insetStart: Int,
    private val insetEnd: Int
) : DividerItemDecoration(context, orientation) {

    fun setDrawable(@DrawableRes id: Int) {
        setDrawable(InsetDrawable(ContextCompat.getDrawable(context, id), insetStart, 0, insetEnd, 0))
    }
}
