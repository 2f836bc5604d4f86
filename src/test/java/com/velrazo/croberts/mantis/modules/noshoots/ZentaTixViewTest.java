package com.velrazo.croberts.mantis.modules.noshoots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.core.content.ContextCompat;
import app.camera.Screens;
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

  /** Lets the drill's timers run, a tenth of a second at a time, until the condition holds. */
  private static void until(BooleanSupplier condition) {
    // At most 300 rounds of 100 ms, 30 s of looper time, before giving up.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    // Fails here rather than letting a timeout pass unnoticed.
    assertTrue(condition.getAsBoolean());
  }

  private static int centre(View view) {
    // The callers wait for a non-zero width first, so the bitmap can be created.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
  }

  @Test
  public void theCueShowsTheQuestionThenTheAnswers() {
    MainActivity main = Screens.main();
    Screens.pickDrill(main, "Shoot / No Shoot");
    DataController.getInstance().start(); // what Start does once a sensor is connected

    View trial = main.findViewById(R.id.container_no_shoot);
    ZentaTixView question = main.findViewById(R.id.view_correct_answer);
    ZentaTixView cue = main.findViewById(R.id.view_no_shoot);
    int gray = ContextCompat.getColor(main, R.color.cellGray);
    until(() -> trial.getVisibility() == View.VISIBLE && question.getWidth() > 0);
    // Zero is a fully transparent pixel. Any other value means the centre was painted.
    assertNotEquals(0, centre(question)); // the colour to shoot at fills the question
    until(() -> cue.getVisibility() == View.VISIBLE && cue.getWidth() > 0);
    assertNotEquals(gray, centre(cue)); // the answer is shown over the grey board
    // Looper time keeps running until the cue goes.
    until(() -> cue.getVisibility() == View.GONE); // and taken away before the next cue
  }
}
