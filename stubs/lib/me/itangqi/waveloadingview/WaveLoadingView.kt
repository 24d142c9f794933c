// Stand-in for the WaveLoadingView library (not served here): a circle filled from the bottom up to
// the progress, with the title in its centre.
package me.itangqi.waveloadingview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class WaveLoadingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circle = Path()

    /** 0 to 100. */
    var progressValue = 0
        set(value) {
            field = value
            invalidate()
        }

    var centerTitle: String? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.color = Color.parseColor("#BBDEFB")
        canvas.drawCircle(cx, cy, radius, paint)
        circle.reset()
        circle.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(circle)
        paint.color = Color.parseColor("#1976D2")
        // This stub fills the circle with a flat, still block of colour up to the progress level,
        // whereas WaveLoadingView draws a moving wave at that level.
        canvas.drawRect(0f, cy + radius - 2 * radius * progressValue / 100f, width.toFloat(), height.toFloat(), paint)
        canvas.restore()
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = radius / 2
        canvas.drawText(centerTitle ?: "", cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
