/*
 * Tests the audio feedback screen opened from the settings tab's button_audio. Rows of
 * audio_type_settings choose the mode (row 0 gives mode 0, row 1 the chime, row 2 speech) and show
 * or hide the panels below them, and each choice is read back from AppSettings. The test sound is
 * checked through Robolectric's ShadowMediaPlayer by counting the players created.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import app.training.AppSettings;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Audio feedback settings, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsActivityTest {
  private AudioSettingsActivity audio;

  @Before
  public void setUp() {
    TestSupport.reset();
    audio = MainScreen.start(AudioSettingsActivity.class, MainScreen.tapSetting(MainScreen.open(), R.id.button_audio));
  }

  private int visibility(int id) {
    return audio.findViewById(id).getVisibility();
  }

  @Test
  public void eachModeShowsItsOptionsAndSavesThem() {
    // With no mode chosen, the second-tier panel is hidden.
    assertEquals(View.GONE, visibility(R.id.container_audio_tier2));
    // speech: score and direction callouts, never both off
    MainScreen.tapRow(audio, R.id.audio_type_settings, 2);
    assertTrue(AppSettings.getInstance().isSpeechFeedback());
    assertEquals(View.VISIBLE, visibility(R.id.audio_speech_settings));
    assertEquals(View.GONE, visibility(R.id.audio_sound_settings));
    // Row 0 is the score callout: turning it off is refused with a toast while direction is off,
    // then row 1 turns direction on and row 0 can turn score off.
    MainScreen.tapRow(audio, R.id.audio_speech_settings, 0);
    assertEquals("Both direction and score can't be disabled", ShadowToast.getTextOfLatestToast());
    assertTrue(AppSettings.getInstance().isScoreAudio());
    MainScreen.tapRow(audio, R.id.audio_speech_settings, 1);
    MainScreen.tapRow(audio, R.id.audio_speech_settings, 0);
    assertFalse(AppSettings.getInstance().isScoreAudio());
    assertTrue(AppSettings.getInstance().isDirectionAudio());

    // audio from speech falls back to the chime, with its threshold; then shot sounds
    MainScreen.tapRow(audio, R.id.audio_type_settings, 1);
    assertTrue(AppSettings.getInstance().isAudioFeedbackChime());
    assertEquals(View.VISIBLE, visibility(R.id.targetScoreContainer));
    SeekBar threshold = audio.findViewById(R.id.targetScoreSeekBar);
    threshold.setProgress(30);
    // onStopTrackingTouch saves the bar's value, and the saved threshold is not the raw progress:
    // 30 gives 80.
    audio.onStopTrackingTouch(threshold);
    assertEquals(80, AppSettings.getInstance().getChimeThreshold());
    // Row 1 of the sound settings selects audio mode three.
    MainScreen.tapRow(audio, R.id.audio_sound_settings, 1);
    assertTrue(AppSettings.getInstance().isAudioModeThree());

    MainScreen.tapRow(audio, R.id.audio_type_settings, 0);
    assertEquals(0, AppSettings.getInstance().getAudioFeedbackMode());
    assertEquals(View.GONE, visibility(R.id.container_audio_tier2));
  }

  @Test
  public void theTestSoundPlaysTheShotClips() {
    List<MediaPlayer> players = new ArrayList<>();
    // Every clip is reported 5000 ms long with no preparation delay, so none of them ends during
    // the 1.2 s idle below.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    // Each MediaPlayer created is collected, so the clips can be counted.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    MainScreen.tapRow(audio, R.id.audio_type_settings, 1);
    MainScreen.tapRow(audio, R.id.audio_sound_settings, 1);
    MainScreen.tap(audio, R.id.volume_check);
    // a live shot and a shell at once, a metal hit at 200 ms, a second shot at 1.2 s
    assertEquals(2, players.size());
    // Advancing the main looper 1200 ms fires the delayed clips, taking the count from 2 to 5.
    ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
    assertEquals(5, players.size());
    for (MediaPlayer player : players) {
      assertTrue(player.isPlaying());
    }
  }
}
