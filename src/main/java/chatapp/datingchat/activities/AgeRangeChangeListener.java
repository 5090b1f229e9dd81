package chatapp.datingchat.activities;

import com.google.android.material.slider.RangeSlider;

/**
 * Forwards every slider change to the activity, so the label logic lives only in
 * handleRangeChange.
 */
public final class AgeRangeChangeListener implements RangeSlider.OnChangeListener {
public final ProfileSettingsActivity activity;

public AgeRangeChangeListener(ProfileSettingsActivity activity) {
this.activity = activity;
}

@Override
public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
// Delegate to the activity's range change handler for the actual logic
activity.handleRangeChange(slider, value, fromUser);
}
}
