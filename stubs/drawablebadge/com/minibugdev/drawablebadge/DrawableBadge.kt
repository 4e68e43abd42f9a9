// Stand-in for the DrawableBadge library, which no registry serves: only the members the app calls.
package com.minibugdev.drawablebadge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

enum class BadgePosition { TOP_RIGHT }

/** Draws a round count badge on the top right of a drawable. */
class DrawableBadge private constructor(private val builder: Builder) {

    class Builder(internal val context: Context) {
        internal var drawableResId = 0
        internal var badgeColor = 0
        internal var badgeSize = 0
        internal var textColor = 0
        internal var showBorder = false
        internal var badgeBorderColor = 0
        internal var badgeBorderSize = 0
        internal var maximumCounter = 99

        fun drawableResId(res: Int) = apply { drawableResId = res }
        fun badgeColor(colorRes: Int) = apply { badgeColor = colorRes }
        fun badgeSize(dimenRes: Int) = apply { badgeSize = dimenRes }
        /**
         * This stub ignores the position argument and always draws the badge at the top right,
         * unlike the library, which places the badge at the position it is given.
         */
        fun badgePosition(position: BadgePosition) = this
        fun textColor(colorRes: Int) = apply { textColor = colorRes }
        fun showBorder(show: Boolean) = apply { showBorder = show }
        fun badgeBorderColor(colorRes: Int) = apply { badgeBorderColor = colorRes }
        fun badgeBorderSize(dimenRes: Int) = apply { badgeBorderSize = dimenRes }
        fun maximumCounter(max: Int) = apply { maximumCounter = max }
        fun build() = DrawableBadge(this)
    }

    /** The drawable with [counter] on its badge; with no count, the drawable alone. */
    fun get(counter: Int): Drawable {
        val context = builder.context
        val base = ContextCompat.getDrawable(context, builder.drawableResId)!!
        if (counter <= 0) return base
        val width = Math.max(base.intrinsicWidth, 1)
        val height = Math.max(base.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.setBounds(0, 0, width, height)
        base.draw(canvas)
        val radius = Math.min(context.resources.getDimension(builder.badgeSize), width.toFloat()) / 2
        val cx = width - radius
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (builder.showBorder) {
            paint.color = ContextCompat.getColor(context, builder.badgeBorderColor)
            canvas.drawCircle(cx, radius, radius, paint)
        }
        val border = if (builder.showBorder) context.resources.getDimension(builder.badgeBorderSize) else 0f
        paint.color = ContextCompat.getColor(context, builder.badgeColor)
        canvas.drawCircle(cx, radius, radius - border, paint)
        val text = if (counter > builder.maximumCounter) "${builder.maximumCounter}+" else counter.toString()
        paint.color = ContextCompat.getColor(context, builder.textColor)
        paint.textSize = radius
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, cx, radius - (paint.descent() + paint.ascent()) / 2, paint)
        return BitmapDrawable(context.resources, bitmap)
    }
}
