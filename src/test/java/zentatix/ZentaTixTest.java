package zentatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The no-shoot decision prompts: generated, drawn on the train screen's view, kept as JSON. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZentaTixTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /** What the prompt view draws: the question (mirrored) or the answer. */
  private static Bitmap drawn(ZentaTix prompt, boolean question) {
    ZentaTixView view = new ZentaTixView(RuntimeEnvironment.getApplication(), null);
    view.mirrored = question;
    view.setZentaTix(prompt);
    // An exact 120 × 120 measure fixes the view's size regardless of its own measuring rules, so
    // draw has a known area.
    int size = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
    view.measure(size, size);
    view.layout(0, 0, 120, 120);
    Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static int shown(ZentaTix prompt, boolean question) {
    // Only the centre pixel is compared, so a prompt that draws nothing at the centre would
    // compare two backgrounds.
    return drawn(prompt, question).getPixel(60, 60);
  }

  /**
   * The probability is set before randomize() and generate() run. In the tests below, 100 produced
   * a don't-shoot prompt and -1 a shoot prompt.
   */
  private static ZentaTix generate(String type, int probability) {
    ZentaTix prompt = ZentaTix.create(type);
    prompt.probability = probability;
    prompt.randomize();
    prompt.generate();
    return prompt;
  }

  /** The probability is the share of "don't shoot" prompts: a colour that is not the target one. */
  @Test
  public void aNoShootColourDiffersFromTheTarget() {
    ZentaTix noShoot = generate(ZentaTix.COLOR_TYPE, 100);
    assertFalse(noShoot.isCorrect());
    assertNotEquals(shown(noShoot, true), shown(noShoot, false));

    ZentaTix shoot = generate(ZentaTix.COLOR_TYPE, -1);
    assertTrue(shoot.isCorrect());
    assertEquals(shown(shoot, true), shown(shoot, false));
  }

  /** Every kind of prompt draws its question and answers, and comes back the same from its JSON. */
  @Test
  public void everyKindDrawsAndRoundTripsThroughJson() throws Exception {
    // A new kind of prompt is covered only once it is added to this list.
    String[] types = {ZentaTix.ADD_NUMBERS_TYPE, ZentaTix.QUICK_IMAGES_TYPE, ZentaTix.DICE_TYPE, ZentaTix.COLOR_TYPE};
    for (String type : types) {
      ZentaTix prompt = generate(type, 40);
      prompt.success = true;
      // A fresh ARGB_8888 bitmap is fully transparent, so sameAs shows whether anything was drawn
      // at all.
      Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
      assertFalse(type, drawn(prompt, true).sameAs(blank));
      assertFalse(type, drawn(prompt, false).sameAs(blank));
      ZentaTix back = ZentaTix.fromJson(prompt.toJson());
      // Compared as JSON text, so toJson must write its fields in the same order every time.
      assertEquals(prompt.toJson().toString(), back.toJson().toString());
      assertEquals(prompt.getDescription(), back.getDescription());
    }
  }
}
