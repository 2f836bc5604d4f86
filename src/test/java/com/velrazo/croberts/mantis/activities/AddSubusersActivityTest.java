package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The subuser screen. Nothing in the app starts it (no button, row or handler names it),
 * so it is started as an activity of the manifest; the list is SubuserFragment, hosted by the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSubusersActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void aNameOfTwoOrMoreLettersIsAddedAndRemovable() {
    AddSubusersActivity screen = Robolectric.buildActivity(AddSubusersActivity.class).setup().get();
    EditText name = screen.findViewById(R.id.input_name);
    // One letter is refused with the plural message for a minimum of 2.
    name.setText("A");
    MainScreen.tap(screen, R.id.button_add);
    assertEquals(screen.getResources().getQuantityString(R.plurals.error_name_characters, 2, 2),
        ShadowToast.getTextOfLatestToast());

    name.setText("Alex");
    MainScreen.tap(screen, R.id.button_add);
    // A successful add clears the field.
    assertEquals("", name.getText().toString());
    // SubuserFragment's list takes the id of its <fragment> tag
    RecyclerView list = screen.findViewById(R.id.fragment_subuser);
    assertEquals(1, list.getAdapter().getItemCount());
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    // Matched with startsWith because the label may hold more after the name.
    assertTrue(((TextView) row.findViewById(R.id.label_name)).getText().toString().startsWith("Alex"));

    // Removing a subuser needs a confirmation before the row goes.
    row.findViewById(R.id.button_remove).performClick();
    MainScreen.idle();
    MainScreen.confirmDialog();
    assertEquals(0, list.getAdapter().getItemCount());
  }
}
