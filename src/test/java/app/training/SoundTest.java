/*
 * Checks the drill's sounds and the spoken feedback queue, using Robolectric's media player and
 * text-to-speech shadows. Sound.init prepares the drill's players, and a later init releases the
 * earlier ones. VoiceAnnouncer holds utterances until the engine reports success. It then speaks
 * them one at a time and runs an utterance's callback when that utterance is done.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The drill's beeps and the spoken feedback queue. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
    // The shadow media player needs media info for a source before it can prepare it; an empty
    // MediaInfo is returned for every source.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  @Test
  public void trainScreenBeepsPlayAndANewInitReleasesThem() {
    Sound sound = Sound.init(RuntimeEnvironment.getApplication()); // TrainFragment.onCreateView
    // Loading drill 2's sounds leaves its triple beep player prepared but not started.
    Drill.getById(2).playSounds(sound);

    sound.playSimple(R.raw.low_beep); // TrainFragment.playLowBeep
    MediaPlayer lowBeep = sound.getMediaPlayer(R.raw.low_beep);
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(lowBeep).getState());
    assertEquals(ShadowMediaPlayer.State.PREPARED,
        shadowOf(sound.getMediaPlayer(R.raw.triple_beep)).getState());

    // A second init releases the earlier players, so the low beep player reaches END.
    Sound.init(RuntimeEnvironment.getApplication());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(lowBeep).getState());
  }

  @Test
  public void voiceSpeaksItsQueueInTurnOnceTheEngineIsUp() {
    VoiceAnnouncer voice = VoiceAnnouncer.getInstance();
    final boolean[] instructionDone = {false};
    voice.speakWithCallback("load and make ready", () -> instructionDone[0] = true);
    voice.speak("fire");
    assertTrue(voice.hasQueued());

    ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    // The shadow engine does not initialise by itself. Calling onInit with SUCCESS stands in for
    // the engine coming up, and the first queued text is spoken.
    engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    assertEquals("load and make ready", engine.getLastSpokenText());

    // Reporting the first utterance done runs its callback and moves on to "fire", after which
    // nothing is left queued.
    engine.getUtteranceProgressListener().onDone("0");
    assertTrue(instructionDone[0]);
    assertEquals("fire", engine.getLastSpokenText());
    assertFalse(voice.hasQueued());
  }
}
