/*
 * Central audio player kept as one shared instance. Each init call first releases the old
 * instance's players, pooled sounds and beep track. Sounds are keyed by raw resource id: playSound
 * prefers a MediaPlayer registered with createMediaPlayer, then a SoundPool sound from loadSound,
 * and otherwise only logs. A pre-built AudioTrack from prepareBeep serves playPreciseGo, and
 * announceShot plays per-shot feedback chosen from AppSettings on its own thread.
 */
package app.training;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.util.DebugLog;
import app.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public class Sound {
    /**
     * Null until init runs; getInstance returns whatever is stored here, null included.
     */
    private static Sound instance;
    private final int maxStreams = 20;

    private String tag = "Audio";
    private AudioTrack audioTrack;
    private Context context;
    private SoundPool soundPool;
    /**
     * Maps a resource id to its MediaPlayer; calling createMediaPlayer again for the same id
     * replaces the stored player.
     */
    private Hashtable mediaPlayers = new Hashtable();
    private Hashtable soundIds = new Hashtable();
    private int[] shellBounceSounds = new int[] { R.raw.shell_bounce_1, R.raw.shell_bounce_2, R.raw.shell_bounce_3, R.raw.shell_bounce_4, R.raw.shell_bounce_5 };
    private int[] liveShotSounds = new int[] { R.raw.live_shot_1, R.raw.live_shot_2, R.raw.live_shot_3 };
    private int[] metalTargetSounds = new int[] { R.raw.metal_target_1, R.raw.metal_target_2, R.raw.metal_target_3, R.raw.metal_target_4, R.raw.metal_target_5, R.raw.metal_target_6 };
    /**
     * Guards loadAll so the effect sounds load at most once per instance.
     */
    private boolean loaded = false;

    public Sound(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder()
            .setMaxStreams(maxStreams)
            .build();
    }

    public static Sound init(Context context) {
        releaseInstance();
        instance = new Sound(context);
        return instance;
    }

    public static Sound getInstance() {
        return instance;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 65535;
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }

    /**
     * True when the music stream volume index is 5 or below, on the device's own scale.
     */
    public static boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 5) {
            return true;
        }

        return false;
    }

    /**
     * Afterwards the context is null, so this instance cannot load or create sounds again.
     */
    private void releaseAll() {
        releaseMediaPlayers();
        unloadSounds();
        if (audioTrack != null) audioTrack.release();
    	context = null;
    }

    private static void releaseInstance() {
        if (instance != null) {
            instance.releaseAll();
            instance = null;
        }
    }

    private void releaseMediaPlayers() {
        Enumeration e = mediaPlayers.keys();
        while (e.hasMoreElements()) {
            MediaPlayer player = (MediaPlayer) mediaPlayers.get(e.nextElement());
            player.release();
        }
        mediaPlayers.clear();
    }

    private void unloadSounds() {
        Enumeration e = soundIds.keys();
        while (e.hasMoreElements()) {
            Integer streamId = (Integer) soundIds.get(e.nextElement());
            soundPool.unload(streamId);
        }
        soundIds.clear();
    }

    /**
     * MediaPlayer.create returns null on failure, and Hashtable.put then throws
     * NullPointerException.
     */
    public MediaPlayer createMediaPlayer(int rid) {
        MediaPlayer player = MediaPlayer.create(context, rid);
        mediaPlayers.put(rid, player);
        return player;
    }

    public void loadSound(int rid) {
        // SoundPool loads asynchronously, so a play call right after loading may stay silent.
        int soundId = soundPool.load(context, rid, 1);
        soundIds.put(rid, soundId);
    }

    public MediaPlayer getMediaPlayer(int rid) {
        return (MediaPlayer) mediaPlayers.get(rid);
    }

    public void loadAll() {
        if ( loaded ) return;
        loaded = true;

        for( int i = 0; i < liveShotSounds.length; i++ ) {
            loadSound(liveShotSounds[i]);
        }
        for( int j = 0; j < shellBounceSounds.length; j++ ) {
            loadSound(shellBounceSounds[j]);
        }
        for( int k = 0; k < metalTargetSounds.length; k++ ) {
            loadSound(metalTargetSounds[k]);
        }
    }

    public void playSimple(int rid) {
        playSound(rid, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /**
     * Volumes, priority, loop and rate only reach SoundPool; a registered MediaPlayer takes
     * precedence and is simply started.
     */
    public void playSound(int rid, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        MediaPlayer player = (MediaPlayer) mediaPlayers.get(rid);
        if (player != null) {
            player.start();
            return;
        }

        Integer soundId = (Integer) soundIds.get(rid);
        if (soundId != null) {
            soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);

            return;
        }

        DebugLog.logDebug(tag, "ERROR: Attempting to play sound that has not been loaded");
    }

    /**
     * Falls back to the regular beep when prepareBeep has not built the track. Otherwise stop plus
     * reloadStaticData rewinds the static buffer, so each call plays the beep from its start.
     */
    public void playPreciseGo() {
        if (audioTrack == null) {
            DebugLog.logDebug(tag, "Unable to play precise go. Default to regular");
            playSimple(R.raw.beep_02);
            audioTrack = null;
            return;
        }

        audioTrack.stop();
        audioTrack.reloadStaticData();
        audioTrack.play();
    }

    /**
     * Returns at once when audio is off. In mode three the effect sounds are loaded on the calling
     * thread before the feedback thread starts.
     */
    public void announceShot(final Shot shot, final float score) {
        if (!AppSettings.getInstance().isAudioEnabled()) return;
        final AppSettings settings = AppSettings.getInstance();

        if (settings.isAudioModeThree())
            loadAll();

        // Only one feedback mode runs, checked in the order chime, speech, mode three. Chime plays
        // the chime sound when the score reaches the threshold and the shot is valid, and the
        // error sound otherwise.
        Thread announceThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (settings.isAudioFeedbackChime()) {
                    if ((score >= settings.getChimeThreshold()) && (!shot.invalid)) {
                        Sound.getInstance().playSimple(R.raw.chime);
                    } else {
                        Sound.getInstance().playSimple(R.raw.error);
                    }
                } else if (settings.isSpeechFeedback()) {
                    Drill drill = DataController.getInstance().getDetectionController();
                    final String[] directionAudioText = {""};
                    // The direction label is used only for scored drills, and it is dropped for
                    // problem type 1 when score audio is on.
                    if (drill.isScored() && AppSettings.getInstance().isDirectionAudio()) {
                        directionAudioText[0] = ScoreLabel.getSectorLabel(DataController.getInstance().context, shot.problemType);
                        if (shot.problemType == 1 && settings.isScoreAudio()) {
                            directionAudioText[0] = "";
                        }
                    }
                    if (AppSettings.getInstance().isScoreAudio()) {
                        if (directionAudioText[0].length() > 0) directionAudioText[0] += " ";
                        if (drill.scored) {
                            directionAudioText[0] += Integer.toString((int) score);
                        } else {
                            // Adds 0.05 before one-decimal formatting and turns a leading "0."
                            // into ".", so a formatted "0.4" is spoken as ".4". This happens in
                            // its own speak call.
                            String splitText = Utilities.oneDecimalFormat.format(shot.split + 0.05);
                            if (splitText.startsWith("0."))
                                splitText = splitText.replace("0.", ".");
                            VoiceAnnouncer.getInstance().speak("" + splitText);
                        }
                    }
                    if (!directionAudioText[0].isEmpty()) {
                        VoiceAnnouncer.getInstance().speak(directionAudioText[0]);
                    }
                } else if (settings.isAudioModeThree()) {
                    // Each pick uses a new Random. The shell bounce plays at 0.3 volume, and the
                    // metal hit plays only when the score reaches the chime threshold.
                    playSimple(liveShotSounds[new Random().nextInt(liveShotSounds.length)]);
                    playSound(shellBounceSounds[new Random().nextInt(shellBounceSounds.length)], 0.3f, 0.3f, 1, 0, 1.0f);
                    if ( score >= settings.getChimeThreshold())
                        playSimple( metalTargetSounds[new Random().nextInt(metalTargetSounds.length)]);
                }
            }
        });
        //Prioritize audio feedback
        announceThread.setPriority(Thread.currentThread().getPriority() + 1);
        // The priority raise above throws IllegalArgumentException if the caller already runs at
        // Thread.MAX_PRIORITY.
        announceThread.start();
    }

    /**
     * Builds the track only once by writing the whole raw beep resource into a static 44100 Hz
     * mono 16-bit track sized to its byte length. An IOException is printed and leaves the track
     * null, so playPreciseGo keeps using the fallback.
     */
    public void prepareBeep() {
        if (audioTrack == null) {
            try {
                byte[] audio = Sound.readAllBytes( context.getResources().openRawResource(R.raw.beep_02));
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audio.length, AudioTrack.MODE_STATIC);
                audioTrack.write(audio, 0, audio.length);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only MediaPlayer sounds can be stopped; a pooled or unknown id only logs.
     */
    public void stopSound(int rid) {
        MediaPlayer player = (MediaPlayer) mediaPlayers.get(rid);
        if (player != null) {
            player.stop();

            return;
        }

        DebugLog.logDebug(tag, "ERROR: Attempting to stop sound that has not been loaded");
    }

}
