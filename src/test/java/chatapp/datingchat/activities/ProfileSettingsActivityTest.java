/*
 * Checks that the settings screen's age label starts at the slider's default range and follows
 * later changes to it. The settings screen is opened through the profiles screen's menu icon.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.next;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatapp.datingchat.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsActivityTest {

    @Test
    public void theAgeRangeFollowsTheSlider() {
        // Built without signing in, since only the menu button is used.
        SwipeActivity profiles = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        click(profiles, R.id.showApplicationMenu);
        ProfileSettingsActivity settings = next(profiles, ProfileSettingsActivity.class);
        TextView ageRange = settings.findViewById(R.id.age_range);
        assertEquals("18 - 35", ageRange.getText().toString());

        RangeSlider slider = settings.findViewById(R.id.rangeSeekbar);
        // setValues moves both thumbs in code, and the label is expected to update just as it does
        // for a drag.
        slider.setValues(25f, 40f);
        assertEquals("25 - 40", ageRange.getText().toString());
    }
}
