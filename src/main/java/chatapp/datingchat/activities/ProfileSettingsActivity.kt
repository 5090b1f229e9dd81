/*
 * Shows the age range picked on a two-thumb slider as a "low - high" label. onCreate binds both
 * views and registers a listener object built with this activity. It then calls handleRangeChange
 * once, so the label is filled before any drag.
 */
package chatapp.datingchat.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import chatapp.datingchat.R

import com.google.android.material.slider.RangeSlider

class ProfileSettingsActivity : AppCompatActivity() {

    private lateinit var rangeSeekbar: RangeSlider
    private lateinit var ageRange: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_settings)

        rangeSeekbar = findViewById(R.id.rangeSeekbar)
        ageRange = findViewById(R.id.age_range)

        rangeSeekbar.addOnChangeListener(AgeRangeChangeListener(this))
        handleRangeChange(rangeSeekbar, rangeSeekbar.values[0], false)
    }

    /**
     * Reads both thumbs rather than the passed value, so the label is right whichever thumb moved.
     * Thumbs at 25.0 and 40.0 give "25 - 40", and toInt truncates 25.9 to 25.
     */
    fun handleRangeChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
        val values = slider.values
        ageRange.text = "${values[0].toInt()} - ${values[1].toInt()}"
    }
}
