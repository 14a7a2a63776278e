@file:JvmName("LayoutUtils")

package app.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.ui.RoundOutline

/** Density-independent pixels to pixels, rounded. */
fun dp(ctx: Context, value: Number): Int = (value.toFloat() * ctx.resources.displayMetrics.density + 0.5f).toInt()

fun dp(view: View, value: Number): Int = dp(view.context, value)

@JvmName("dpOf")
fun Context.dp(value: Number): Int = dp(this, value)

fun linearParams(width: Int, height: Int): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)

fun frameParams(width: Int, height: Int): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height)

/** Sets the given margins; a side left out keeps its margin. */
fun setMargins(
    params: ViewGroup.MarginLayoutParams,
    left: Int = params.leftMargin,
    top: Int = params.topMargin,
    right: Int = params.rightMargin,
    bottom: Int = params.bottomMargin
) {
    params.setMargins(left, top, right, bottom)
}

/** Clips the view to a rounded rectangle of the given radius in pixels. */
fun clipToRadius(view: View, radius: Number) {
    view.outlineProvider = RoundOutline(radius.toFloat())
    view.clipToOutline = true
}

/** Rounds the view's outline and lifts it, so that its shadow follows the rounded corners. */
fun View.elevate(radius: Float) {
    clipToRadius(this, radius)
    elevation = dp(this, 2).toFloat()
}
