package com.velrazo.croberts.mantis.modules.noshoots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DataController;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The no-shoot cue of the "Shoot / No Shoot" drill on the train screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZentaTixViewTest {
  @Rule public ServerRule server = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static View findText(View root, String text) {
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Lets the drill's timers run, a tenth of a second at a time, until the condition holds. */
  private static void until(BooleanSupplier condition) {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    assertTrue(condition.getAsBoolean());
  }

  private static int centre(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
  }

  @Test
  public void theCueShowsTheQuestionThenTheAnswers() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    Fragment train = main.getSupportFragmentManager().findFragmentByTag("train");
    RecyclerView drills = train.getChildFragmentManager().findFragmentByTag("select-drill").getView()
        .findViewById(R.id.drills_list);
    View row = null;
    for (int pos = 0; row == null; pos++) {
      drills.scrollToPosition(pos);
      idle();
      for (int i = 0; i < drills.getChildCount() && row == null; i++) {
        if (findText(drills.getChildAt(i), "Shoot / No Shoot") != null) row = drills.getChildAt(i);
      }
    }
    row.findViewById(R.id.drill_button).performClick();
    idle();
    DataController.getInstance().start(); // what Start does once a sensor is connected

    View trial = main.findViewById(R.id.container_no_shoot);
    ZentaTixView question = main.findViewById(R.id.view_correct_answer);
    ZentaTixView cue = main.findViewById(R.id.view_no_shoot);
    int gray = ContextCompat.getColor(main, R.color.cellGray);
    until(() -> trial.getVisibility() == View.VISIBLE && question.getWidth() > 0);
    assertNotEquals(0, centre(question)); // the colour to shoot at fills the question
    until(() -> cue.getVisibility() == View.VISIBLE && cue.getWidth() > 0);
    assertNotEquals(gray, centre(cue)); // the answer is shown over the grey board
    until(() -> cue.getVisibility() == View.GONE); // and taken away before the next cue
  }
}
