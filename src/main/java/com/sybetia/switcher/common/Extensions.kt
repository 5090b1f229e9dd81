/*
 * Internal utilities for dp-to-pixel conversion, an API-level check and linear interpolation.
 */
package com.sybetia.switcher.common

import android.content.Context
import android.os.Build
import android.util.TypedValue

internal fun Context.toPx(value: Float): Int {
    // toInt truncates toward zero, so 1.2dp at density 1.5 gives 1.8 and returns 1.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            value, resources.displayMetrics).toInt()
}

internal fun isLollipopOrAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}

internal fun lerp(a: Float, b: Float, t: Float): Float {
    // t is not clamped, so values outside 0..1 extrapolate: lerp(0, 10, 1.5) returns 15.
    return a + (b - a) * t
}
