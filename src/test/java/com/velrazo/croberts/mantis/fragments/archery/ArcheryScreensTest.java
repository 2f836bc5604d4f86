package com.velrazo.croberts.mantis.fragments.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the archery review shell, reached by reviewing a stored archery session. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryScreensTest {
  private ReviewSessionActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private ArcheryScreensFragment open(int ends) {
    activity = ArcheryRecording.review(ends);
    return (ArcheryScreensFragment)
        activity.getSupportFragmentManager().findFragmentById(R.id.screens_container);
  }

  @Test
  public void reviewShowsTabsAndEndStripAndSelectsAnEnd() {
    ArcheryScreensFragment screens = open(3);
    View root = screens.getView();
    FragmentTabHost tabs = root.findViewById(R.id.tab_host);
    assertEquals("trace", tabs.getCurrentTabTag());
    RecyclerView tabStrip = root.findViewById(R.id.tabs);
    assertEquals(4, tabStrip.getAdapter().getItemCount());
    RecyclerView ends = root.findViewById(R.id.shots);
    assertEquals(3, ends.getChildCount());

    ends.getChildAt(0).findViewById(R.id.shot1).performClick();
    assertSame(ArcheryController.getInstance().getEnd(0), ArcheryController.getInstance().getCurrentEnd());

    tabStrip.getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("timer", tabs.getCurrentTabTag());
  }
}
