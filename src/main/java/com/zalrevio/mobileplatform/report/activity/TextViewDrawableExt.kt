package com.zalrevio.mobileplatform.report.activity

import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * Puts drawable, sized width x height, as the compound drawable on one side: 0 left, 1 top, 2
 * right, 3 bottom. The other sides are cleared.
 */
fun TextView.setDrawable(direction: Int, drawable: Drawable, width: Int, height: Int) {
    drawable.setBounds(0, 0, width, height)
    val drawables = arrayOfNulls<Drawable>(4)
    drawables[direction] = drawable
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}
