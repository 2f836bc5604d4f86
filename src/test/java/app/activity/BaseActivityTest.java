/*
 * Checks, with PrivacyPolicyActivity as a sample screen, what BaseActivity gives every screen: the
 * saved theme's window background and status bar color, and the BuildFlags.appInForeground flag,
 * which is true while a screen is resumed and false after pause.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import app.training.AppSettings;
import app.util.BuildFlags;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.PrivacyPolicyActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What every screen gets from BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
  @Before
  public void setUp() {
    // The first screen below expects the dark background, so settings from an earlier test must
    // not carry over.
    TestSupport.reset();
  }

  private static int windowBackground(Activity activity) {
    TypedValue value = new TypedValue();
    // With resolveRefs true a reference is followed to its end, so data holds the color value
    // itself rather than a resource id.
    activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
    return value.data;
  }

  @Test
  public void screensTakeTheSavedThemeAndTellWhenTheyAreInFront() {
    ActivityController<PrivacyPolicyActivity> dark = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
    assertEquals(0xFF121212, windowBackground(dark.get()));
    assertEquals(dark.get().getColor(R.color.mantisGray), dark.get().getWindow().getStatusBarColor());
    assertTrue(BuildFlags.appInForeground);
    dark.pause();
    assertFalse(BuildFlags.appInForeground);

    // A new activity is built after the change so the light theme is applied when that screen is
    // created.
    AppSettings.getInstance().setLightTheme(true);
    Activity light = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
    assertEquals(0xFFFFFFFF, windowBackground(light));
  }
}
