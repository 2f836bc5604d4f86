/*
 * Runs a ten-round drill: each round plays a ready cue and a command drawn at random from six,
 * then opens a one-shot exposure step. onShotDetected grades each shot against the current step's
 * command and stores 100 or 0 as its hunt score before the base class handles the shot. scoreShot
 * plays a success or error cue from that score, and hasRecoil checks whether all ten rounds were
 * hit. prepare loads the cues and starts the background track, which stop ends.
 */
package app.training;

import app.bluetooth.SampleTimer;
import app.util.PrefsStore;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

class KonamiHunt extends KonamiDrillBase {
    KonamiHunt() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_74);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_74);
        drillId = 74;
        autoAdvance = false;
        scored = false;
        averageScore = true;
        dryFireAllowed = true;
        liveFireAllowed = true;
        captureEnabled = true;

        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int month = cal.get(Calendar.MONTH);

        // DrillLibrary leaves single-shot-only drills out of every category, so this flag decides
        // whether the drill is listed: listed when reserved is set, listed in April only once the
        // unlocked pref is true, and hidden otherwise.
        if(KonamiDrillBase.reserved) {
            singleShotOnly = false;
        } else if(month == Calendar.APRIL) {
            singleShotOnly = !PrefsStore.getBoolean("konami_hunt_unlocked", false);
        } else {
            singleShotOnly = true;
        }
    }

    @Override
    public void advanceStep(boolean isReload) {
        // Marks the sample timer before the base class moves on to the next step.
        SampleTimer.getInstance().markTime();
        super.advanceStep(isReload);
    }

    @Override
    public void playSounds(Sound sound) {
        super.playSounds(sound);
        sound.createMediaPlayer(R.raw.konami_background).setVolume(.5f, .5f);
        sound.loadSound(R.raw.konami_success);
        sound.loadSound(R.raw.konami_error);
    }

    @Override
    public void scoreShot(final Shot s, float score) {
        Thread sound;
        sound = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // The score argument is ignored; the cue depends only on the hunt score set in
                    // onShotDetected, so 100 plays success and 0 plays error.
                    if(s.getKonamiScore() > 50) {
                        Sound.getInstance().playSimple(R.raw.konami_success);
                    } else {
                        Sound.getInstance().playSimple(R.raw.konami_error);
                    }
                }
            }
        );
        sound.setPriority(Thread.currentThread().getPriority() + 1);
        sound.start();
    }

    @Override
    public boolean hasRecoil() {
        // Counts steps that hold exactly one shot with a hunt score above 50. buildSteps makes ten
        // exposure steps, so true means every round was hit; nine hits gives false.
        int hits = 0;
        for(ShotRule rule : (ArrayList<ShotRule>) steps) {
            if(rule.hitList.size() == 1 && ((Shot) rule.hitList.get(0)).getKonamiScore() > 50) {
                hits++;
            }
        }
        return hits == 10;
    }

    @Override
    public void buildSteps() {
        steps = new ArrayList<>();
        List<String> commands = Arrays.asList(("UP DOWN LEFT RIGHT alpha bravo").split(" "));

        // One dismiss step opens the drill, then each round adds three steps, 31 steps in all.
        ShotRule gw = new DelayedDismissAction();
        gw.score = 2;
        steps.add(gw);

        for(int i = 0; i < 10; i++) {
            // A new Random is made for each round and commands can repeat; each command string is
            // also the sound name passed to setSound.
            String command = commands.get(new Random().nextInt(commands.size()));
            InstructionStep ready = new InstructionStep();
            ready.setSound("ready");
            ready.score = 2;
            ready.active = false;
            steps.add(ready);

            InstructionStep wait = new InstructionStep();
            wait.setSound(command);
            steps.add(wait);

            ExposureStep konami = new ExposureStep();
            konami.command = command;
            konami.score = 3;
            // Only the exposure step is marked active, and it takes a single shot.
            konami.active = true;
            konami.shotCountLimit = 1;
            steps.add(konami);
        }
    }

    @Override
    public void onShotDetected(Session session, Shot s) {
        // firstGroupIndex comes from the base class; with no step there the command is empty,
        // matches no branch, and the shot gets 0.
        DrillStep step = getStep(firstGroupIndex);
        String command = step == null ? "" : step.command;

        if(
            (command.equals("UP") && isSecondShot(s)) ||
            (command.equals("DOWN") && isThirdShot(s)) ||
            (command.equals("LEFT") && isFifthShot(s)) ||
            (command.equals("RIGHT") && isFourthShot(s)) ||
            (command.equals("alpha") && isHighScore(s.score)) ||
            (command.equals("bravo") && isMidScore(s.score))
        ) {
            // The score is set before super.onShotDetected runs, so the base handling sees it.
            s.setKonamiScore(100);
        } else {
            s.setKonamiScore(0);
        }

        super.onShotDetected(session, s);
    }

    @Override
    public void prepare() {
        super.prepare();
        // playSounds creates the background player and loads both cues, which the thread below and
        // scoreShot then play.
        playSounds(Sound.getInstance());
        Thread sound;

        sound = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    Sound.getInstance().playSimple(R.raw.konami_background);
                }
            }
        );
        sound.setPriority(Thread.currentThread().getPriority() + 1);
        sound.start();
    }

    @Override
    public void stop() {
        super.stop();
        // The background track started in prepare keeps playing until this explicit stop.
        Sound.getInstance().stopSound(R.raw.konami_background);
    }
}
