package chatapp.datingchat.activities;

import com.google.android.material.slider.RangeSlider;

public final class ProfileSettingsActivityLambda10 implements RangeSlider.OnChangeListener {
public final ProfileSettingsActivity activity;

public ProfileSettingsActivityLambda10(ProfileSettingsActivity activity) {
this.activity = activity;
}

@Override
public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
// Delegate to the activity's range change handler for the actual logic
activity.handleRangeChange(slider, value, fromUser);
}
}
