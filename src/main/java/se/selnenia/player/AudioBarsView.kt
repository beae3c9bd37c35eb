/*
 * Draws a row of BAR_COUNT bars: while playing, their heights follow a sine of the uptime clock,
 * and otherwise they sit at REST_LEVEL. setPlaying stores the flag and asks for a redraw. onDraw
 * keeps the animation going by requesting the next frame only while playing, so clearing the flag
 * stops it with no other call.
 */
package se.selnenia.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.sin

/** A row of bars in the accent colour: they move while a song plays and rest flat otherwise. */
class AudioBarsView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = context.getColor(R.color.accent_purple) }
    private var playing = false

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val slot = width / BAR_COUNT.toFloat()
        val time = SystemClock.uptimeMillis() / 120.0
        for (i in 0 until BAR_COUNT) {
            // The height is a fraction of the view, 0.15 to 1.0. The phase advances one radian
            // every 120 ms, and neighbouring bars are 1.3 rad apart.
            val level = if (playing) 0.15f + 0.85f * abs(sin(time + i * 1.3)).toFloat() else REST_LEVEL
            // Each bar fills its slot minus 20 % on both sides. With a width of 320 the slot is 20
            // px, so bar 0 spans x 4 to 16, and it rises from the bottom edge.
            canvas.drawRect(i * slot + slot * 0.2f, height * (1 - level), (i + 1) * slot - slot * 0.2f, height.toFloat(), paint)
        }
        if (playing) postInvalidateOnAnimation()
    }

    private companion object {
        const val BAR_COUNT = 16
        const val REST_LEVEL = 0.05f
    }
}
