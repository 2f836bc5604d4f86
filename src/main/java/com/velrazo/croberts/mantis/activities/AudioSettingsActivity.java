/*
 * Lets the user configure audio feedback during training: the feedback type (off, audio or
 * speech), the sound kind, score and direction callouts, the ready announcement and the chime
 * threshold score. Each choice is an OptionAdapter grid whose provider writes straight into the
 * AppSettings singleton when an option is tapped. refreshAudioType is the central step: it reads
 * the stored feedback mode, picks the selected type, then calls refreshScoreDirection and
 * refreshSoundSettings, which show or hide the sub-panels to match that mode. onCreate must find
 * every view before that first refresh, because the refresh methods both create the adapters and
 * change those views' visibility.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.core.DataController;
import app.training.AppSettings;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;
import app.util.BuildFlags;
import app.util.Utilities;

import java.util.Random;

/**
 * Handles taps on the two info buttons through onClick and drives the chime threshold seekbar
 * through the SeekBar listener methods.
 */
public class AudioSettingsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Each adapter is created the first time its refresh or init method runs, and is reused by
     * every later refresh.
     */
    private OptionAdapter audioTypeAdapter;
    private OptionAdapter soundAdapter;
    private OptionAdapter scoreDirectionAdapter;
    private OptionAdapter announceReadyAdapter;
    private TextToSpeech speech;
    private SeekBar targetScoreSeekBar;
    private TextView targetScoreLabel;
    /**
     * The seekbar is zero-based, so the threshold is shifted by minScore: the bar spans 0 to
     * maxScore - minScore = 50, and progress 30 stands for a threshold of 80.
     */
    private int maxScore = 100;
    private int minScore = 50;
    private View targetScoreContainer;
    private TextView announceLabel;
    private RecyclerView soundSettings;
    private RecyclerView speechSettings;
    private View tier2Container;
    /**
     * Shot and metal players release themselves when their clip ends, while the chime player is
     * created once and kept for every later test.
     */
    private MediaPlayer shotPlayerA, shotPlayerB, metalPlayer, chimeTestPlayer;
    private TextView volumeCheck;

    /**
     * Returns early when the container is already hidden, so a repeated call does not replay the
     * fade; otherwise it starts a 250 ms fade-out and sets the container to GONE.
     */
    private void hideTargetScore() {
        if (targetScoreContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250);
        targetScoreContainer.startAnimation(anim);
        targetScoreContainer.setVisibility(View.GONE);
    }

    /**
     * Releases the player once its clip has finished playing, so the caller needs no separate
     * release step for these one-shot clips.
     */
    private void releaseOnCompletion(MediaPlayer player) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * Chooses the test sound in a fixed priority: speech feedback first, then the mode-3 shot
     * clips, and any other mode falls through to the chime.
     */
    private void playTestSound() {
        AppSettings settings = AppSettings.getInstance();

        // yell some fake numbers
        if (settings.isSpeechFeedback()) {
            // Test builds speak a fixed string of sample scores; other builds speak a string
            // resource.
            if (BuildFlags.isTestBuild() == true) {
                String text = "85.4 96.7 67.5";
                // QUEUE_ADD queues the text behind any speech already playing instead of cutting
                // it off.
                speech.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
            else {
                String text = getResources().getString(R.string.dfu_update_6);
                speech.speak(text, TextToSpeech.QUEUE_ADD, null);
            }

        }

        // if mode-3 audio then play actual sound clips
        else if (settings.isAudioModeThree()) {
            // nextInt(length) picks an index from 0 to length - 1, so each play draws one clip at
            // random from each array.
            final int[] shellSounds = {R.raw.shell_bounce_1,
                    R.raw.shell_bounce_2,
                    R.raw.shell_bounce_3,
                    R.raw.shell_bounce_4,
                    R.raw.shell_bounce_5};
            final int[] liveSounds = {R.raw.live_shot_1, R.raw.live_shot_2, R.raw.live_shot_3};
            final int[] metalSounds = {R.raw.metal_target_1,
                    R.raw.metal_target_2,
                    R.raw.metal_target_3,
                    R.raw.metal_target_4,
                    R.raw.metal_target_5,
                    R.raw.metal_target_6};
            // The live shot and the shell bounce start together, the metal hit follows 200 ms
            // later, and a second shot plays after that.
            shotPlayerB = MediaPlayer.create(DataController.getInstance().context, liveSounds[new Random().nextInt(liveSounds.length)]);
            releaseOnCompletion(shotPlayerB);
            shotPlayerB.start();
            shotPlayerA = MediaPlayer.create(DataController.getInstance().context, shellSounds[new Random().nextInt(shellSounds.length)]);
            releaseOnCompletion(shotPlayerA);
            shotPlayerA.start();
            // The Handler is created on the thread running this method, so both delayed runnables
            // run on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    metalPlayer = MediaPlayer.create(DataController.getInstance().context, metalSounds[new Random().nextInt(metalSounds.length)]);
                    releaseOnCompletion(metalPlayer);
                    metalPlayer.start();
                }
            }, 200);
            // The second volley starts 1000 + 200 = 1200 ms after the first, which is 1000 ms
            // after the metal hit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The shot players are replaced with new instances; each earlier one is
                    // released when its clip completes.
                    shotPlayerB = MediaPlayer.create(DataController.getInstance().context, liveSounds[new Random().nextInt(liveSounds.length)]);
                    releaseOnCompletion(shotPlayerB);
                    shotPlayerB.start();
                    shotPlayerA = MediaPlayer.create(DataController.getInstance().context, shellSounds[new Random().nextInt(shellSounds.length)]);
                    releaseOnCompletion(shotPlayerA);
                    shotPlayerA.start();
                }
            }, 1000 + 200);
        }

        // chime sounds
        else {
            playChime();
        }
    }

    private void showInfoDialog(String title, String body) {
        // Skips the dialog while the activity is finishing, so it is never shown on a closing
        // screen.
        if (isFinishing() == true) {
            return;
        }
        // Only the second button label, done, is given, and both callbacks are null, so the dialog
        // only informs the user.
        MessageDialog.show(getLayoutInflater(),
                this,
                title,
                body,
                null,
                getString(R.string.done),
                null,
                null);
    }

    /**
     * Unlike hideTargetScore, this always replays the fade-in; the volume check label is faded in
     * only when it is currently GONE.
     */
    private void showTargetScore() {
        targetScoreContainer.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(250);
        targetScoreContainer.startAnimation(anim);

        if (volumeCheck.getVisibility() == View.GONE) {
            Utilities.fadeIn(volumeCheck);
        }

    }

    /**
     * The chime player is built lazily on the first test and then reused for each later test.
     */
    private void playChime() {
        if (chimeTestPlayer == null) {
            chimeTestPlayer = MediaPlayer.create(this, R.raw.chime_test);
        }
        chimeTestPlayer.start();
    }

    // reconfigures the target score seekbar based on the stored chime threshold
    private void updateTargetScoreLabel() {
        // The stored threshold is an absolute score, so minScore is subtracted to get the bar
        // position: a threshold of 75 puts the bar at 25.
        int progress = AppSettings.getInstance().getChimeThreshold();
        targetScoreSeekBar.setProgress(progress - minScore);
        targetScoreLabel.setText(Integer.toString(progress));
    }

    public void initAudioToggle() {
        announceReadyAdapter = new OptionAdapter();
        // Index 1 means announce on and index 0 means off, matching the titles returned below.
        announceReadyAdapter.setSelectedIndex(AppSettings.getInstance().isAnnounceReady() == true ? 1 : 0);
        announceReadyAdapter.reset(2);
        announceReadyAdapter.setViewType(4);
        announceReadyAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int i) {
                return i == 0 ? getString(R.string.off) : getString(R.string.on);
            }

            @Override
            public Drawable getIcon(int i) {
                return null;
            }

            @Override
            public Context getContext() {
                return AudioSettingsActivity.this;
            }

            @Override
            public void onOptionClick(int i) {
                // The setting is written as soon as an option is tapped, and the highlight is
                // moved to match.
                AppSettings.getInstance().setAnnounceReady(i == 1);
                announceReadyAdapter.setSelectedIndex(i);
            }

        });
    }

    // audio feedback modes: 0 off, 1 chime, 2 speech, 3 shot sounds
    public void refreshSoundSettings() {

        if (soundAdapter == null) {
            soundAdapter = new OptionAdapter();
            // The two sound options map index 0 to mode 1 (chime) and index 1 to mode 3 (shot
            // sounds).
            soundAdapter.reset(2);
            soundAdapter.setViewType(4);
            soundAdapter.setProvider(new OptionAdapter.OptionProvider() {
                @Override
                public String getTitle(int i) {
                    return i == 0 ?
                            getResources().getString(R.string.chime) :
                            getResources().getString(R.string.shot);
                }

                @Override
                public Drawable getIcon(int i) {
                    return null;
                }

                @Override
                public Context getContext() {
                    return AudioSettingsActivity.this;
                }

                @Override
                public void onOptionClick(int i) {
                    if (i == 0) {
                        AppSettings.getInstance().setAudioFeedbackMode(1);
                    }
                    else if (i == 1) {
                        AppSettings.getInstance().setAudioFeedbackMode(3);
                    }
                    soundAdapter.setSelectedIndex(i);
                }
            });
        }

        // Any mode that is not chime highlights the shot option.
        soundAdapter.setSelectedIndex(AppSettings.getInstance().isAudioFeedbackChime() ? 0 : 1);

        // sounds are only used when the user is not using speech
        if (AppSettings.getInstance().isSpeechFeedback() == true) {
            hideTargetScore();
            announceLabel.setVisibility(View.VISIBLE);
            soundSettings.setVisibility(View.GONE);
        }
        else {
            showTargetScore();
            announceLabel.setVisibility(View.INVISIBLE);
            soundSettings.setVisibility(View.VISIBLE);
            // Redraws the grid so the highlight reflects the selection made above.
            soundAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Updates the options for direction and score audio callouts.
     */
    public void refreshScoreDirection() {
        // Index 0 is the score callout and index 1 the direction callout; each is highlighted on
        // its own from its stored flag, so both may be selected at once.
        if (scoreDirectionAdapter == null) {
            scoreDirectionAdapter = new OptionAdapter();
            scoreDirectionAdapter.reset(2);
            scoreDirectionAdapter.configure(true, 2);
            if (AppSettings.getInstance().isScoreAudio()) {
                scoreDirectionAdapter.setSelected(0, true);
            }
            if (AppSettings.getInstance().isDirectionAudio()) {
                scoreDirectionAdapter.setSelected(1, true);
            }
            scoreDirectionAdapter.reset(2);
            scoreDirectionAdapter.setProvider(new OptionAdapter.OptionProvider() {
                @Override
                public String getTitle(int i) {
                    return i == 0 ? getResources().getString(R.string.score) : getResources().getString(R.string.direction);
                }

                @Override
                public Drawable getIcon(int i) {
                    return null;
                }

                @Override
                public Context getContext() {
                    return AudioSettingsActivity.this;
                }

                @Override
                public void onOptionClick(int i) {
                    // A tap toggles only the tapped flag and keeps the other, then checks the
                    // result before saving anything.
                    AppSettings settings = AppSettings.getInstance();
                    boolean score = AppSettings.getInstance().isScoreAudio();
                    if (i == 0) {
                        score = !score;
                    }
                    boolean direction = AppSettings.getInstance().isDirectionAudio();
                    if (i == 1) {
                        direction = !direction;
                    }

                    // can't have both turned off
                    if (score == false && direction == false) {
                        Toast.makeText(getContext(), "Both direction and score can't be disabled", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        settings.setScoreAudio(score);
                        settings.setDirectionAudio(direction);
                        scoreDirectionAdapter.setSelected(0, score);
                        scoreDirectionAdapter.setSelected(1, direction);
                    }


                }

            });
        }

        // These callout options are shown only for speech feedback, and the target score container
        // is hidden in that case.
        if (AppSettings.getInstance().isSpeechFeedback()) {
            targetScoreContainer.setVisibility(View.GONE);
            speechSettings.setVisibility(View.VISIBLE);
        }
        else {
            speechSettings.setVisibility(View.GONE);
        }

        scoreDirectionAdapter.notifyDataSetChanged();
    }

    /**
     * Offers three feedback types, index 0 off, 1 audio and 2 speech, and then refreshes the
     * dependent panels.
     */
    public void refreshAudioType() {
        if (audioTypeAdapter == null) {
            audioTypeAdapter = new OptionAdapter();
            audioTypeAdapter.reset(3);
            audioTypeAdapter.setViewType(4);
            audioTypeAdapter.setProvider(new OptionAdapter.OptionProvider() {
                @Override
                public String getTitle(int i) {
                    return i == 1 ? getString(R.string.audio) : (i == 2 ?
                            getString(R.string.speech) :
                            getString(R.string.off));
                }

                @Override
                public Drawable getIcon(int i) {
                    return null;
                }

                @Override
                public Context getContext() {
                    return AudioSettingsActivity.this;
                }

                @Override
                public void onOptionClick(int i) {
                    if (i == 0) {
                        AppSettings.getInstance().setAudioFeedbackMode(0);
                    }
                    else if (i == 1) {
                        // Choosing audio keeps the current sound kind when it is already chime (1)
                        // or shots (3); coming from off or speech it defaults to chime, so mode 2
                        // becomes 1.
                        int audioFeedbackMode = AppSettings.getInstance().getAudioFeedbackMode();
                        if (audioFeedbackMode != 3 && audioFeedbackMode != 1) {
                            AppSettings.getInstance().setAudioFeedbackMode(1);
                        }
                    }
                    else if (i == 2) {
                        AppSettings.getInstance().setAudioFeedbackMode(2);
                    }
                    audioTypeAdapter.setSelectedIndex(i);
                    // Re-running the refresh recomputes the selection from the stored mode and
                    // updates the panels for the new type.
                    refreshAudioType();
                }
            });
        }

        // Mode 0 selects off and mode 2 selects speech; modes 1, 3 and any other value select
        // audio.
        int audioFeedbackMode = AppSettings.getInstance().getAudioFeedbackMode();
        if (audioFeedbackMode == 0) {
            audioTypeAdapter.setSelectedIndex(0);
        }
        else if (audioFeedbackMode == 2) {
            audioTypeAdapter.setSelectedIndex(2);
        }
        else {
            audioTypeAdapter.setSelectedIndex(1);
        }

        // The second tier of options is hidden entirely when feedback is off.
        tier2Container.setVisibility(AppSettings.getInstance().getAudioFeedbackMode() == 0 ?
                View.GONE :
                View.VISIBLE);

        // The sound refresh runs last, so its showing or hiding of the target score container
        // decides the final state.
        refreshScoreDirection();
        refreshSoundSettings();
    }

    @Override
    public void onClick(View v) {
        // Both info buttons share this listener and are told apart by view id; any other id does
        // nothing.
        int i = v.getId();
        if (i == R.id.button_audio_feedback_explain) {
            String title = getString(R.string.audio_feedback);
            String body = getString(R.string.audioFeedbackInfo);
            showInfoDialog(title, body);
        }
        else if (i == R.id.button_announce_ready_explain) {
            String title = getString(R.string.announce_ready);
            String body = getString(R.string.announcReadyInfo);
            showInfoDialog(title, body);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_audio_settings);
        // The speech engine is created with no init listener and is shut down in onDestroy.
        speech = new TextToSpeech(this, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        announceLabel = (TextView)findViewById(R.id.label_announce);

        volumeCheck = (TextView)findViewById(R.id.volume_check);

        // setup target score range seekbar
        targetScoreLabel = (TextView)findViewById(R.id.targetScoreLabel);
        targetScoreContainer = (View)findViewById(R.id.targetScoreContainer);
        targetScoreSeekBar = (SeekBar)findViewById(R.id.targetScoreSeekBar);
        targetScoreSeekBar.setOnSeekBarChangeListener(this);
        targetScoreSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        targetScoreSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        // The bar range is set before updateTargetScoreLabel, so the stored threshold is placed
        // within the 0 to 50 scale.
        targetScoreSeekBar.setMax(maxScore - minScore);
        updateTargetScoreLabel();

        findViewById(R.id.button_audio_feedback_explain).setOnClickListener(this);
        findViewById(R.id.button_announce_ready_explain).setOnClickListener(this);

        RecyclerView audioTypeGrid = (RecyclerView)findViewById(R.id.audio_type_settings);
        RecyclerView announceGrid = (RecyclerView)findViewById(R.id.announce_ready_settings);

        speechSettings = (RecyclerView)findViewById(R.id.audio_speech_settings);
        soundSettings = (RecyclerView)findViewById(R.id.audio_sound_settings);

        tier2Container = (View)findViewById(R.id.container_audio_tier2);

        // Creates the audio type, score direction and sound adapters, which is why it must run
        // before those adapters are attached to their grids below.
        refreshAudioType();
        initAudioToggle();

        // Column counts match the option counts: three for the type grid and two for each of the
        // others.
        audioTypeGrid.setLayoutManager(new GridLayoutManager(this, 3));
        audioTypeGrid.setAdapter(audioTypeAdapter);

        announceGrid.setLayoutManager(new GridLayoutManager(this, 2));
        announceGrid.setAdapter(announceReadyAdapter);

        speechSettings.setLayoutManager(new GridLayoutManager(this, 2));
        speechSettings.setAdapter(scoreDirectionAdapter);

        soundSettings.setLayoutManager(new GridLayoutManager(this, 2));
        soundSettings.setAdapter(soundAdapter);

        volumeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTestSound();
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (speech != null) {
            // Stops any speech in progress, then releases the engine before the activity is
            // destroyed.
            speech.stop();
            speech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the live threshold while dragging without saving it.
        int value = progress + minScore;
        targetScoreLabel.setText(Integer.toString(value));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The threshold is saved only when the drag ends, so a drag from 60 to 90 writes a single
        // value of 90.
        int value = seekBar.getProgress() + minScore;
        targetScoreLabel.setText(Integer.toString(value));
        AppSettings.getInstance().setChimeThreshold(value);
    }
}
