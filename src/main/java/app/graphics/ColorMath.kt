/*
 * Works on packed ARGB colours. withAlpha replaces the alpha byte, and composite draws one colour
 * over another using integer math.
 */
package app.graphics

import android.graphics.Color

object ColorMath {
    val tempArray = ThreadLocal<DoubleArray>()

    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00ffffff) or (alpha shl 24)

    /** Source-over: the foreground drawn on the background. */
    fun composite(foreground: Int, background: Int): Int {
        val foregroundAlpha = Color.alpha(foreground)
        val backgroundAlpha = Color.alpha(background)
        // For black at alpha 200 over opaque white, alpha is 255 and each channel is (255·0·200 +
        // 255·255·55) / (255·255) = 55.
        val alpha = 0xff - (0xff - backgroundAlpha) * (0xff - foregroundAlpha) / 0xff
        fun channel(front: Int, back: Int) = if (alpha == 0) 0 else
            (0xff * front * foregroundAlpha + back * backgroundAlpha * (0xff - foregroundAlpha)) / (alpha * 0xff)
        return Color.argb(
            alpha,
            channel(Color.red(foreground), Color.red(background)),
            channel(Color.green(foreground), Color.green(background)),
            channel(Color.blue(foreground), Color.blue(background)),
        )
    }
}
