/*
 * Konami hunt drill, id 72, of ten shots. Each shot must show an expected problem type, or a score
 * band for the last two, in order. A final shot above 90 unlocks drill 74. Outside April it is
 * single-shot-only unless the shared aprilRestricted flag is set.
 */
package app.training;

import app.core.DataController;
import com.velrazo.croberts.mantis.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import app.util.PrefsStore;
import app.util.Utilities;

class KonamiHuntDrill
        extends KonamiDrillBase
{
    KonamiHuntDrill()
    {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_72);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_72);
        drillId = 72;
        dryFireAllowed = true;
        liveFireAllowed = true;
        scored = false;
        autoAdvance = false;
        averageScore = true;
        captureEnabled = true;
        defaultShotsAllowed = 10;
        Date date = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The month is read once, when the drill object is built, so an instance made before April
        // stays single-shot-only after the month changes.
        if (aprilRestricted || (calendar.get(Calendar.MONTH) == Calendar.APRIL))
            singleShotOnly = false;
        else
            singleShotOnly = true;
    }

    /**
     * Only a full 10-hit first step whose tenth shot scores above 90 unlocks the next drill. A
     * score of exactly 90 earns the fireworks in scoreShot but no unlock here.
     */
    @Override
    public String getScoreSummary()
    {
        ShotRule rule = steps.get(0);
        if (rule.hitList.size() == 10)
        {
            Shot shot = rule.hitList.get(9);
            if (shot.score > 90)
            {
                unlockKonamiHunt();
                return "New Konami Hunt Drill Unlocked!";
            }
        }

        return null;
    }

    /**
     * The preference persists the unlock. Only the drill 74 object in the list returned by
     * getAllDrills is updated now, and the loop stops at the first match.
     */
    public void unlockKonamiHunt()
    {
        PrefsStore.putBoolean("konami_hunt_unlocked", true);
        final ArrayList<Drill> validDrills = Drill.getAllDrills();
        for (Drill drill : validDrills)
        {
            if (drill.drillId == 74)
            {
                drill.singleShotOnly = false;
                break;
            }
        }
    }

    /**
     * Preloads the three Konami sounds after the base sounds so scoreShot can play them without a
     * load delay.
     */
    @Override
    public void playSounds(Sound sound)
    {
        super.playSounds(sound);
        sound.loadSound(R.raw.konami_success);
        sound.loadSound(R.raw.konami_error);
        sound.loadSound(R.raw.konami_fireworks);
    }

    /**
     * The shot count is read on the calling thread before the sound thread starts. The thread runs
     * one step above the caller's priority so feedback plays promptly.
     */
    @Override
    public void scoreShot(final Shot shot, final float score)
    {
        final int shotCount = DataController.getInstance().session.getShotCount();
        Thread playTask = new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each shot count expects a problem type: 1 or 2 expect type 2, 3 or 4
                        // expect type 3, 5 or 7 expect type 5, 6 or 8 expect type 4, and 9 needs a
                        // score of 80 to 90. At count 3, type 3 plays success, while type 2 stops
                        // recording.
                        if ((((shotCount == 1) || (shotCount == 2)) && isSecondShot(shot)) ||
                                (((shotCount == 3) || (shotCount == 4)) && isThirdShot(shot)) ||
                                (((shotCount == 5) || (shotCount == 7)) && isFifthShot(shot)) ||
                                (((shotCount == 6) || (shotCount == 8)) && isFourthShot(shot)) ||
                                ((shotCount == 9) && isMidScore(score)))
                        {
                            Sound.getInstance().playSimple(R.raw.konami_success);
                        }
                        else if ((shotCount == 10) && isHighScore(score))
                        {
                            Sound.getInstance().playSimple(R.raw.konami_fireworks);
                            DataController.getInstance().stopRecording();
                        }
                        else
                        {
                            // Any miss ends the session at once, and so does the tenth shot's high
                            // score, so no shot past the tenth is ever judged.
                            DataController.getInstance().stopRecording();
                            Sound.getInstance().playSimple(R.raw.konami_error);
                        }
                    }
                }
        );

        playTask.setPriority(Thread.currentThread().getPriority() + 1);
        playTask.start();
    }
}
