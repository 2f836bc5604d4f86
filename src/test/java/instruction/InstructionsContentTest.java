/*
 * Walks the instructions flow as a user would: from the main activity's settings tab to
 * InstructionsActivity, then from a step row to QuestionActivity. Each activity is built from the
 * intent the previous one started. The tests check a step's answer rows, including a picture, and
 * a step whose single answer is an embedded video.
 */
package instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import backend.ServerRule;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.InstructionsActivity;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.QuestionActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The instructions and their answers, as the settings tab's "Instructions" shows them. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsContentTest {
  @Rule public ServerRule server = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Scrolling and idling first binds the row; findViewHolderForAdapterPosition returns null for a
   * position with no bound holder, and itemView would then throw.
   */
  private static View row(RecyclerView list, int position) {
    list.scrollToPosition(position);
    idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Settings tab, "Instructions", then the step at the given row; returns its answers list. */
  private static RecyclerView openStep(int position) {
    // Each call builds a new main activity, so the menu starts from its default state.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    ((RecyclerView) main.findViewById(R.id.fragment_menu)).getChildAt(3).performClick(); // the menu bar
    idle();
    main.findViewById(R.id.button_instructions).performClick();
    // Robolectric only records the started intent, so the test builds InstructionsActivity from it
    // itself.
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(InstructionsActivity.class.getName(), intent.getComponent().getClassName());

    InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
    RecyclerView steps = instructions.findViewById(R.id.list_questions);
    // The list holds 28 rows in all; any change to the instruction content changes this count.
    assertEquals(3 + 25, steps.getAdapter().getItemCount());
    row(steps, position).performClick();
    Intent question = shadowOf(instructions).getNextStartedActivity();
    QuestionActivity answers = Robolectric.buildActivity(QuestionActivity.class, question).setup().get();
    idle();
    return answers.findViewById(R.id.list_answers);
  }

  @Test
  public void aStepOpensItsAnswersWithTheirPictures() {
    RecyclerView answers = openStep(10); // section 1: the eleventh row is step 6
    // This step has five answer rows: the first holds the answer_6 text and the second a picture.
    assertEquals(5, answers.getAdapter().getItemCount());
    assertEquals(answers.getContext().getString(R.string.answer_6),
        ((TextView) row(answers, 0).findViewById(R.id.text_answer)).getText().toString());
    ImageView picture = row(answers, 1).findViewById(R.id.image_1);
    assertEquals(View.VISIBLE, picture.getVisibility());
    // A non-null drawable shows the picture was actually loaded, not only made visible.
    assertNotNull(picture.getDrawable());
  }

  @Test
  public void theVideoAnswerEmbedsItsPlayer() {
    RecyclerView answers = openStep(1); // the first step of section 1 is step 24, the video
    // The video step has a single answer row, the one holding the player.
    assertEquals(1, answers.getAdapter().getItemCount());
    WebView video = row(answers, 0).findViewById(R.id.video);
    assertEquals(View.VISIBLE, video.getVisibility());
  }
}
