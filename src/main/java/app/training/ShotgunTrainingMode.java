/*
 * Common base for shotgun training modes, which are unscored and mirrored. It keeps a lazily built
 * catalogue of modes and hands out clones by id, and records a rolling aim trace from sensor
 * updates. Shots go either to normal recording or to recoil handling, depending on the detection
 * lock. The doubleTarget, handicapEnabled and hostageMode flags choose the target and label lists
 * offered when marking shots.
 */
package app.training;

import app.bluetooth.Calibrator;
import app.core.DataController;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunGesture;
import app.shotgun2.ShotgunSession;
import app.shotgun2.ShotgunSettings;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;
import app.util.DebugLog;

import java.util.ArrayList;

public abstract class ShotgunTrainingMode extends Drill
{
    /**
     * Shared catalogues that are filled on first use and reused afterwards.
     */
    private static ArrayList standardModes = new ArrayList();
    private static ArrayList extraModes = new ArrayList();

    /**
     * traceX and traceY are kept in step, so index i of each comes from the same sensor update.
     */
    protected ArrayList<Float> traceX = new ArrayList<Float>();
    protected ArrayList<Float> traceY = new ArrayList<Float>();
    protected ArrayList<Float> comparisonShots = new ArrayList<Float>();
    protected ArrayList<Float> velocityShots = new ArrayList<Float>();

    public boolean hostageMode = false;

    public boolean trainingFlag = false;
    public boolean handicapEnabled = false;
    public boolean doubleTarget = false;
    public boolean traceEnabled = true;
    public boolean listEnabled = true;

    private ShotgunGesture traceRenderer = new ShotgunGesture();

    public static int modeTitleResId(int mode)
    {
        // Mode 2 and any unlisted value fall through to 145.
        switch (mode)
        {
            case 0:
                return 149;
            case 1:
                return 148;
            case 3:
                return 151;
            case 4:
                return 147;
            case 5:
                return 146;
            case 6:
                return 150;
            default:
                return 145;
        }
    }

    public static ArrayList getStandardModes()
    {
        if (standardModes.isEmpty())
        {
            standardModes.add(new OpenTrainPremountDrill());
            standardModes.add(new OpenTrainLowGun());
            standardModes.add(new AmericanTrapDrill());
            standardModes.add(new InternationalTrap());
            standardModes.add(new InternationalSkeet());
            standardModes.add(new HandicapMode());
            standardModes.add(new DryMountDrill());
            standardModes.add(new LineDrill());
        }

        return standardModes;
    }

    public static ArrayList getExtraModes()
    {
        if (extraModes.isEmpty())
            extraModes.add(new RecoilMeterDrill());

        return extraModes;
    }

    public static ShotgunTrainingMode findModeById(int id)
    {
        ArrayList drills = getStandardModes();

        for (Object drill : drills)
        {
            ShotgunTrainingMode d = (ShotgunTrainingMode) drill;
            if (d.drillId == id)
                return (ShotgunTrainingMode) d.clone();
        }

        drills = getExtraModes();
        for (Object drill : drills)
        {
            ShotgunTrainingMode d = (ShotgunTrainingMode) drill;
            if (d.drillId == id)
                return (ShotgunTrainingMode) d.clone();
        }

        // With no match in either list, the first standard mode is returned as the list's own
        // instance rather than a clone.
        return (ShotgunTrainingMode) getStandardModes().get(0);
    }

    public ShotgunTrainingMode()
    {
        this.mirrored = true;
    }

    public String[] getTargetOptions()
    {
        // Double-target and handicap modes offer targets 1 to 5 and other modes 1 to 8, each after
        // a leading --.
        if (this.doubleTarget) return new String[] {"--", "1", "2", "3", "4", "5"};
        if (this.handicapEnabled) return new String[] {"--", "1", "2", "3", "4", "5"};

        return new String[] {"--", "1", "2", "3", "4", "5", "6", "7", "8"};
    }

    public String getSubtitle()
    {
        return "";
    }

    public boolean isHandicap()
    {
        return this.drillId == 150;
    }

    public void selectRightTarget(ShotgunShot selected, ShotgunShotPair pair)
    {
        // In double-target mode, when the selected shot has set index 1 and the pair holds two
        // shots, the second shot gets -1. Every changed shot is saved.
        selected.hitFlag = 1;

        if (this.doubleTarget && selected.getSetIndex() == 1 && pair.shots.size() == 2)
        {
            ShotgunShot shot = (ShotgunShot) pair.shots.get(1);
            shot.hitFlag = -1;
            shot.updateDatabase();
        }

        selected.updateDatabase();
    }

    public void selectLeftTarget(ShotgunShot selected, ShotgunShotPair pair)
    {
        // The opposite of selectRightTarget: the selected shot gets 0 and, under the same
        // condition, the second shot gets 1.
        selected.hitFlag = 0;

        if (this.doubleTarget && selected.getSetIndex() == 1 && pair.shots.size() == 2)
        {
            ShotgunShot shot = (ShotgunShot) pair.shots.get(1);
            shot.hitFlag = 1;
            shot.updateDatabase();
        }

        selected.updateDatabase();
    }

    @Override
    public boolean isScored()
    {
        return false;
    }

    @Override
    public void onSensorUpdate(float pitch, float yaw, float deltaPitch, float deltaYaw, long timestamp)
    {
        if (!Calibrator.getInstance().isCalibrated()) return;
        if (!DataController.getInstance().recording) return;

        this.traceX.add(pitch);
        this.traceY.add(yaw);

        // Caps the trace at 400 points by dropping the oldest entry from both lists together.
        if (this.traceX.size() > 400)
        {
            this.traceX.remove(0);
            this.traceY.remove(0);
        }

        // The renderer receives the oldest kept point and the new reading.
        if (this.traceX.size() > 0)
        {
            float lastX = (Float) this.traceX.get(0);
            float lastY = (Float) this.traceY.get(0);
            this.traceRenderer.update(lastX, lastY, pitch, yaw);
        }
    }

    @Override
    public void recordShot(Shot shot)
    {
        DataController dm = DataController.getInstance();

        // While detection is locked, shots are recorded normally; otherwise the event counts as
        // recoil, and the current session must be a ShotgunSession.
        if (dm.getDetectionController().isLocked())
        {
            super.recordShot(shot);
        }
        else
        {
            DebugLog.logInfo("ShotgunOpenTraining", "Received Recoil!");
            ShotgunController.getInstance().onRecoil((ShotgunSession) dm.session);
        }
    }

    @Override
    public void scoreShot(Shot shot, float par)
    {
        //do nothing
    }

    @Override
    public String getTriggerName()
    {
        return "shotgun";
    }

    @Override
    public ArrayList getAvailableModes(boolean editor)
    {
        // TRACE, LIST and COMPARISON are always offered; velocity breakdown depends on a setting,
        // and LIVETRACE on editor mode.
        ArrayList result = new ArrayList();
        result.add("TRACE");
        result.add("LIST");
        result.add("COMPARISON");
        if (ShotgunSettings.getInstance().isVelocityBreakDown())
            result.add("VELOCITY_BREAKDOWN");
        if (editor) result.add("LIVETRACE");
        return result;
    }

    @Override
    public void onShotDetected(Session session, Shot shot)
    {
        super.onShotDetected(session, shot);
        // Each detected shot restarts the trace renderer and asks ShotgunController to suppress
        // detection.
        traceRenderer.reset();
        ShotgunController.getInstance().suppressDetection();
    }

    @Override
    public void prepare()
    {
        super.prepare();
        AppSettings appSettings = AppSettings.getInstance();
        // These values are written to the shared settings after the base preparation, so shotgun
        // modes run with six shots per series and one string.
        appSettings.shotsPerSeries = 6;
        appSettings.stringCount = 1;
    }

    public void clearTraces()
    {
        traceY.clear();
        traceX.clear();
        velocityShots.clear();
        comparisonShots.clear();
    }

    public String[] getDisplayOptions()
    {
        // Hostage mode offers H, L, D and R, double-target mode offers L, C and R, and other modes
        // offer all five labels.
        if (this.hostageMode) return new String[] {"--", "H", "L", "D", "R"};
        if (this.doubleTarget) return new String[] {"--", "L", "C", "R"};

        return new String[] {"--", "L", "C", "R", "D", "H"};
    }

    public String[] getOptionsFor(ShotgunShotPair pair)
    {
        if (this.hostageMode)
        {
            // In hostage mode, a missing pair or one holding more than one shot gets D and R,
            // while a single-shot pair gets H and L.
            if (pair == null || pair.shots.size() > 1)
                return new String[] {"--", "D", "R"};
            
            return new String[] {"--", "H", "L"};
        }

        if (this.doubleTarget) return new String[] {"--", "L", "C", "R"};
        
        return new String[] {"--", "L", "C", "R", "D", "H"};
    }
}
