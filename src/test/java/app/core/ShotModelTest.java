package app.core;

import static org.junit.Assert.assertFalse;

import app.detection.DetectionAlgorithm;
import app.training.Sound;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ML shot scoring. Starting a recording resets the sensor pipe, which loads the model of
 * the current detector (SigmoidPredictor.loadModel); the detector's shot check then asks that
 * model. TensorFlow's engine is a stand-in here that answers 0, so a candidate is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotModelTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    Sound.init(DataController.getInstance().context);
  }

  @Test
  public void recordingLoadsTheDetectorsModelThatItsShotCheckAsks() {
    DataController controller = DataController.getInstance();
    // The detection controller is fetched before start(), so it exists when recording resets the
    // sensor pipe.
    controller.getDetectionController();
    controller.start();
    DetectionAlgorithm detector = DetectionAlgorithm.getCurrent();
    ArrayList<Float> pitch = new ArrayList<>();
    // There are 400 samples, flat and then stepping to -0.3 at sample 200, the same index handed
    // to verifyShot.
    for (int i = 0; i < 400; i++) {
      pitch.add(i >= 200 ? -0.3f : 0f);
    }
    // The same list serves as both signals, and the model's answer of 0 makes the check refuse the
    // candidate.
    assertFalse(detector.verifyShot(pitch, pitch, 200));
  }
}
