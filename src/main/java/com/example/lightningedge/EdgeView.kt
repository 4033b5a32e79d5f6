/*
 * Each draw rebuilds the shader and stroke width from the current theme, and draws nothing when
 * there is no theme or the theme has no colours.
 */
package com.example.lightningedge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.example.lightningedge.model.ThemeModel

/** Draws the screen's border in the theme's colours, a gradient `size` px wide. */
class EdgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var theme: ThemeModel? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun onDraw(canvas: Canvas) {
        val theme = theme ?: return
        val colors = theme.colorList?.colorList?.takeIf { it.isNotEmpty() } ?: return
        // The first colour closes the sweep, so the gradient has no seam.
        paint.shader = SweepGradient(width / 2f, height / 2f, (colors + colors[0]).toIntArray(), null)
        paint.strokeWidth = theme.size.toFloat()
        val half = theme.size / 2f
        // A stroke is centred on its path, so the rectangle is inset by half the width. With size
        // 10 it runs from 5 to width - 5 and covers pixels 0 to 10 on each edge.
        canvas.drawRect(half, half, width - half, height - half, paint)
    }
}
