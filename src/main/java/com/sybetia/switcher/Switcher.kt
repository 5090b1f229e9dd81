/*
 * Draws an on/off toggle as a rounded track with a white circular thumb. A single progress value
 * drives both the thumb position and the track colour, which blends from OFF_COLOR to ON_COLOR.
 * setChecked changes the state at once and moves progress directly or through a 200 ms animator.
 * onDraw reads progress on every frame.
 */
package com.sybetia.switcher

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.sybetia.switcher.common.isLollipopOrAbove
import com.sybetia.switcher.common.lerp
import com.sybetia.switcher.common.toPx

class Switcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    var isChecked = false
        private set

    // 0 is off, 1 is on; the thumb and the colour follow it
    private var progress = 0f
    private var animator: ValueAnimator? = null

    private val switchWidth = context.toPx(48f)
    private val switchHeight = context.toPx(28f)
    private val thumbMargin = context.toPx(3f).toFloat()

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val trackRect = RectF()

    init {
        isClickable = true
    }

    fun setChecked(checked: Boolean, withAnimation: Boolean) {
        isChecked = checked
        // Cancelling stops an earlier animation that is still writing progress. The new one starts
        // from the current progress, so a quick second tap reverses from midway.
        animator?.cancel()
        val target = if (checked) 1f else 0f
        if (withAnimation) {
            animator = ValueAnimator.ofFloat(progress, target).apply {
                duration = 200
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = target
            invalidate()
        }
    }

    override fun performClick(): Boolean {
        setChecked(!isChecked, true)
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps the 48 by 28 dp default unless the parent's measure spec forces or
        // caps another size.
        setMeasuredDimension(resolveSize(switchWidth, widthMeasureSpec), resolveSize(switchHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        val red = lerp(Color.red(OFF_COLOR).toFloat(), Color.red(ON_COLOR).toFloat(), progress)
        val green = lerp(Color.green(OFF_COLOR).toFloat(), Color.green(ON_COLOR).toFloat(), progress)
        val blue = lerp(Color.blue(OFF_COLOR).toFloat(), Color.blue(ON_COLOR).toFloat(), progress)
        trackPaint.color = Color.rgb(red.toInt(), green.toInt(), blue.toInt())
        // The drawRoundRect overload that takes four floats needs API 21. Below that, the bounds
        // go through trackRect, a field kept so that onDraw allocates nothing.
        if (isLollipopOrAbove()) {
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
        } else {
            trackRect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(trackRect, radius, radius, trackPaint)
        }
        // The thumb fits inside the track's end caps. For example, with a height of 28 px the
        // radius is 14, and with a 3 px margin the thumb radius is 11. Its centre travels from
        // radius to width minus radius.
        val thumbRadius = radius - thumbMargin
        val thumbX = lerp(radius, width - radius, progress)
        canvas.drawCircle(thumbX, radius, thumbRadius, thumbPaint)
    }

    private companion object {
        val OFF_COLOR = Color.rgb(229, 57, 53)
        val ON_COLOR = Color.rgb(67, 160, 71)
    }
}
