/*
 * Walks from MainActivity's settings tab to InstructionsActivity and then to QuestionActivity,
 * building each screen from the intent the previous one started and checking the step title and
 * its answers.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Instructions and their answers, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  /**
   * The list has children only after measure and layout, and a height of 6000 leaves room for many
   * rows.
   */
  private static RecyclerView laidOut(RecyclerView list) {
    list.measure(0, 0);
    list.layout(0, 0, 1080, 6000);
    return list;
  }

  @Test
  public void settingsOpenTheInstructionsAndAStepShowsItsAnswers() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onFinish(); // the menu's settings tab
    // Idling completes the fragment transaction, so the settings tab can be found by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings");
    settings.getView().findViewById(R.id.button_instructions).performClick();
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(InstructionsActivity.class.getName(), open.getComponent().getClassName());

    InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, open).setup().get();
    RecyclerView steps = laidOut(instructions.findViewById(R.id.list_questions));
    // The step's text is kept, to compare with the answer screen's title.
    String step = ((TextView) steps.getChildAt(1).findViewById(R.id.text_question)).getText().toString();
    steps.getChildAt(1).performClick(); // the first step under the first header
    Intent question = shadowOf(instructions).getNextStartedActivity();
    // The first header's section is sent as 0.
    assertEquals(0, question.getIntExtra("section", -1));

    QuestionActivity answers = Robolectric.buildActivity(QuestionActivity.class, question).setup().get();
    assertEquals(step, answers.getTitle().toString());
    // The answers list has at least one row.
    assertTrue(laidOut(answers.findViewById(R.id.list_answers)).getAdapter().getItemCount() > 0);
  }
}
