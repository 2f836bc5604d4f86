/*
 * Keeps one shared controller that holds the current Session, the active Drill and a list of
 * DataListener callbacks, and routes detected shots, orientation samples and recording start and
 * stop through them. getInstance creates it on first use with a default session. startRecording
 * resets the packet pipe that suits the connected device, then either resumes the session or
 * resets it, and prepares the drill. Shots then arrive through onShotDetected, which adds them to
 * the session and reports them to listeners. stopRecording either ends an empty session or saves a
 * non-empty one, and endSession syncs, resets and notifies. The recording, resumable, markOpen and
 * lastShot fields are shared state that these calls set and clear in sequence.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.DataPipeV1Handler;
import app.bluetooth.DebugRecorder;
import app.bluetooth.EPacketPipe;
import app.bluetooth.HPacketPipe;
import app.bluetooth.MantisDevice;
import app.bluetooth.MotionSample;
import app.bluetooth.SampleTimer;
import app.bluetooth.ShotDataPipe;
import app.detection.DetectionAlgorithm;
import app.reminders.Reminder;
import app.training.Account;
import app.training.AppSettings;
import app.training.CourseManager;
import app.training.DatabaseHelper;
import app.training.Drill;
import app.training.Nudge;
import app.training.Session;
import app.training.Shot;
import app.training.Simulator;
import app.training.Simulator2;
import app.training.TeamBattleManager;
import app.training.VoiceAnnouncer;
import app.util.AnalyticsLogger;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.TrendFilter;

import java.util.ArrayList;
import java.util.Date;

/*
 * Orchestrates state shared between the recording pipelines as well as
 * state that needs to be persisted between recording sessions, stored in sqlite.
 */
public class DataController {
    /**
     * Callbacks fired by this controller. addShot and notifyShotsCleared fire onShotsCleared,
     * onShotDetected fires onShotAdded, onShotUpdated fires onShotChanged and endSession fires
     * onSessionEnded. startRecording fires onRecordingStarted, while stopRecording fires
     * onRecordingStopped only when the session had shots and was saved.
     */
    public interface DataListener {
        void onShotsCleared();

        void onShotAdded(Shot shot);

        void onShotChanged(Shot shot);

        void onSessionEnded();

        void onRecordingStopped();

        void onRecordingStarted();
    }

    private String logTag = "DataController";

    /**
     * The previous detected shot, which serves as the reference for the next shot's split;
     * resetSession and stopRecording set it back to null.
     */
    public Shot lastShot;

    /**
     * Receives smoothed orientation samples; applyOrientation drops every sample while this is
     * null or reports not ready.
     */
    private ReadingSink sink = null;
    public Context context;

    public PreviewListener previewListener = null;
    public NavigationCallback navigationCallback = null;

    private static DataController instance;

    public Session session;
    private Drill detectionController;
    /**
     * Set by setSession when it gets a non-null session, so the next startRecording keeps that
     * session once instead of resetting it; startRecording and stopRecording clear it.
     */
    private boolean resumable = false;
    private boolean markOpen = false;
    /**
     * Guards startRecording and stopRecording, so a second start while recording, or a stop while
     * stopped, does nothing.
     */
    public boolean recording = false;

    /**
     * The first call builds the controller and gives it a default session; every later call
     * returns that same object.
     */
    public static DataController getInstance() {
        if (instance == null) {
            instance = new DataController();
            instance.initSession();
        }
        return instance;
    }

    public interface ReadingSink {
        boolean isReady();

        void onOrientation(MotionSample sample);
    }

    private void initSession() {
        session = Session.createDefault();
    }

    /**
     * Fills in device settings, the current user and a zero pk before the local save. Drill
     * scoring is applied only when a drill has been set. A locked session returns before the
     * database write, so challenge progress, nudges and analytics are skipped for it as well.
     */
    public void saveSession() {
        DebugLog.logInfo(logTag, "Saving " + session.getShots().size() + " shots for this session");
        session.saveToDrill();
        session.applyDevice(AppSettings.getInstance());
        session.userPk = Account.getCurrent().getUserPk();
        session.pk = 0;
        if (detectionController != null) {
            detectionController.attachToSession(session);
            CourseManager.getCurrentDrill().applyParScoring(session);
        }
        Reminder.checkClickResult(session);

        if (session.locked) {
            DebugLog.logInfo(logTag, "Just debug do not save!");
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        session.saveLocally(db);
        if (CourseManager.isChallengeEnabled()) {
            CourseManager.updateProgress(session);
        }
        Nudge.apply(session);
        AnalyticsLogger.logSessionTrained(session);
    }

    /**
     * Removes oldShot from the given session, which need not be the current one, and then fires
     * onShotsCleared on every listener.
     */
    public void addShot(Shot oldShot, Session session) {
        session.deleteShot(oldShot);

        for (DataListener listener : listeners) {
            listener.onShotsCleared();
        }
    }

    /**
     * The split is computed only for enabled records, measured against the previous lastShot,
     * which is null for the first shot after a reset. lastShot is updated before the drill check,
     * so the next shot's split is measured from this one even when the drill captures it.
     */
    public void onShotDetected(Shot record) {
        FirebaseCrashlytics.getInstance().log("didDetectShot: " + session.getShots().size());
        if (record.enabled) {
            record.split = SampleTimer.getInstance().computeDelta(record, this.lastShot);
        }
        lastShot = record;
        // Returns early when the drill captures the shot itself (a reload drill keeps it and sends
        // it back later), so it is recorded as lastShot but not yet added to the session or sent
        // to listeners.
        if (getDetectionController().capturesShot(record)) {
            return;
        }

        session.addShot(record);
        // The simulator hears only about shots taken while the drill is not locked.
        if(!detectionController.isLocked()) {
            Simulator.getInstance().reportShot(record);
        }
        detectionController.scoreShot(record, record.score+0.05F);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onShotAdded(record);
        }

        // Runs after every shot that reaches the session, not only the final one.
        Simulator.getInstance().onSessionFinished(record, session);
    }

    public void onShotUpdated(Shot record) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onShotChanged(record);
        }
    }

    /**
     * Makes the shot the session's selected one and tells the listeners.
     */
    public void selectShot(Shot shot) {
        // indexOf returns -1 when the shot is not in the session, so stage becomes -1 in that
        // case.
        session.stage = session.getShots().indexOf(shot);
        session.refresh();
    }

    /**
     * Creates a default drill the first time it is needed, so callers of this getter never get
     * null. startRecording and resetSession read the field directly, so one of this getter or
     * setDetectionController must run before them.
     */
    public Drill getDetectionController() {
        if (detectionController == null) {
            detectionController = Drill.createDefault();
        }
        return detectionController;
    }

    public Session getSession() {
        if (session == null) {
            session = Session.createDefault();
        }
        return session;
    }

    public boolean isMarkOpen() {
        return markOpen;
    }

    /**
     * Always asks the E packet pipe, whichever pipe startRecording reset.
     */
    public boolean isSensorReady() {
        return (EPacketPipe.getInstance2()).isRecentlyStable();
    }


    /**
     * These filters keep their history across calls and sessions; nothing in this class resets
     * them.
     */
    public TrendFilter smoothX = new TrendFilter();
    public TrendFilter smoothY = new TrendFilter();
    /**
     * X is updated from the packet's x value and heading. Y is fed the pitch, negated unless
     * hardwareType is "H"; for example, a pitch of 2.0 from other hardware is fed as -2.0. The two
     * estimates are written into prevX and prevY before the packet goes to the sink.
     */
    public void applyOrientation(MotionSample packet) {
        if (sink == null || !sink.isReady()) {
            return;
        }

        smoothX.update(packet.x, packet.getHeading());
        smoothY.addAverageSample(packet.getPitch() * (packet.hardwareType.equals("H") ? 1 : -1));

        packet.prevX = (float) smoothX.getEstimate();
        packet.prevY = (float) smoothY.getEstimate();
        sink.onOrientation(packet);
    }

    public void notifyShotsCleared() {
        for (DataListener l : listeners) {
            l.onShotsCleared();
        }
    }

    /**
     * Starts a fresh session for the current gun type and reattaches the current drill, resetting
     * it. The DebugRecorder is cleared only when it is not enabled. The sample timer is cleared so
     * that the next split starts from nothing.
     */
    public void resetSession() {
        lastShot = null;
        markOpen = false;

        session = Session.forGunType(AppSettings.getInstance().getGunType());
        session.setDrill(detectionController);
        detectionController.reset();
        if(!DebugRecorder.enabled) {
            DebugRecorder.getInstance().clear();
        }
        SampleTimer.getInstance().clearTime();
    }

    /**
     * Syncing and the team battle submission happen only when the session has shots and a
     * connection is available. The drill's onSessionStart receives the old session before
     * resetSession replaces it, and listeners hear onSessionEnded last, after the reset.
     */
    public void endSession() {
        if (session.getShots().size() > 0 && ApiCallback.hasConnection()) {
            Account.syncNow();
            if (BuildFlags.isTeamBattle()) {
                TeamBattleManager.getTag().submitSession(session);
            }
        }
        VoiceAnnouncer.getInstance().clearQueue();
        if (detectionController != null) {
            detectionController.onSessionStart(session);
        }
        resetSession();

        for (DataListener l : listeners) {
            l.onSessionEnded();
        }
    }

    /**
     * A non-null session marks the controller resumable, so the next startRecording continues that
     * session instead of replacing it.
     */
    public  void setSession(Session session) {
        this.session = session;
        this.resumable = (session != null);
    }

    /**
     * Keeps the object returned by clone() rather than the caller's drill, then sets its
     * displayDelegate and stepListener to the caller's references.
     */
    public void setDetectionController(Drill bbxDetectionController) {
        detectionController = bbxDetectionController.clone();
        detectionController.displayDelegate = bbxDetectionController.displayDelegate;
        detectionController.stepListener = bbxDetectionController.stepListener;
    }

    public void setMarkOpen(boolean flag) {
        DebugRecorder.getInstance().logText(flag ? "Close Mark" : "Open Mark");
        markOpen = flag;
    }

    public void setSink(ReadingSink sink) {
        this.sink = sink;
    }

    /**
     * Notifications go out in list order. The loops in startRecording and stopRecording skip null
     * entries.
     */
    public ArrayList<DataListener> listeners = new ArrayList<>();

    public void forwardPreview(Shot shot) {
        if (previewListener != null) {
            previewListener.onPreview(shot);
        }
    }

    public void start() {
        startRecording(false);
    }


    /**
     * Pipe choice works as follows. A device with extended features resets EPacketPipe for a
     * special drill or when disableBbx is set, and HPacketPipe otherwise. Any other device resets
     * HPacketPipe when it needs an update, and DataPipeV1Handler otherwise. widgetMode only skips
     * starting the DebugRecorder. The detectionController field is used directly throughout.
     */
    public void startRecording(boolean widgetMode) {
        if (recording) {
            return;
        }

       VoiceAnnouncer.getInstance().clearQueue();
        recording = true;
        BluetoothRegulator.getInstance().logger.log("Start");

        AppSettings.getInstance().onSettingChanged("DC - StartRecording");

        if (MantisDevice.getCurrent().hasExtendedFeatures()) {
            boolean specialGame = detectionController.isSpecialDrill();

            if (specialGame || BuildFlags.disableBbx) {
                EPacketPipe.getInstance2().resetAll();
            } else {
                HPacketPipe.getInstance3().resetAll();
            }
        } else {
            if (MantisDevice.getCurrent().needsUpdate()) {
                HPacketPipe.getInstance3().resetAll();
            } else {
                DataPipeV1Handler.getInstance4().resetAll();
            }
        }
        // A resumable session is kept exactly once. Any other start goes through resetSession,
        // which replaces the session.
        if (session != null && resumable) {
            DebugLog.logInfo(logTag, "Restarting a session");
            resumable = false;
            // Session was recently stopped, so resume recording
        } else {
            resetSession();
        }

        if (!widgetMode) {
            DebugRecorder.getInstance().start();
        }

        AppSettings settings = AppSettings.getInstance();
        session.gunType = settings.getGunType();
        session.fireType = DetectionAlgorithm.getCurrent().fireType;
        session.rightHanded = detectionController.isSensorInverted();
        session.setDrill(detectionController);

        // A session that already holds shots, with a drill that has no "startPressed" step,
        // reloads the drill from those shots. Otherwise the drill is reset and the session gets a
        // new timestamp.
        if (session.getShots().size() > 0 && !detectionController.hasCurrentStep("startPressed")) {
            session.loadDrillWithShots();
        } else {
            detectionController.reset();
            session.setTimeStamp(new Date());
        }
        detectionController.prepare();

        for (DataListener l : listeners) {
            if (l != null) {
                l.onRecordingStarted();
            }
        }

        // The dangling else ties the next if to this one, so remote testing starts Simulator2 only
        // when testingUi is off.
        if (BuildFlags.testingUi) {
            DebugLog.logInfo(logTag, "Start Recording: TESTING UI");
        } else

        if (BuildFlags.remoteTesting) {
            Simulator2.getInstance().selectMode();
            Simulator2.getInstance().start();
        }
    }

    /**
     * Recording flags, the shot pipe, the recorder, lastShot and the timer are all cleared first.
     * An empty session goes through endSession, which resets it and fires onSessionEnded but not
     * onRecordingStopped. A session with shots is saved and fires onRecordingStopped. The drill is
     * stopped after either path.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }

        recording = false;
        resumable = false;
        BluetoothRegulator.getInstance().logger.log("Stop");

        ShotDataPipe.getInstance().stopRecording();
        AppSettings.getInstance().onSettingChanged("DC: Stop Recording");
        DebugRecorder.getInstance().stop();

        lastShot = null;

        SampleTimer.getInstance().clearTime();

        if (session.getShotCount() == 0) {
            endSession();
            detectionController.stop();
        } else {
            saveSession();
            detectionController.stop();

            for (DataListener l : listeners) {
                if (l != null) {
                    l.onRecordingStopped();
                }
            }
        }
    }

    /**
     * Receives each shot passed to forwardPreview; forwardPreview does nothing while this is
     * unset.
     */
    public interface PreviewListener {
        void onPreview(Shot shot);
    }

    public interface NavigationCallback {
        void onBackPressed();

        void onFinish();

        void onRetake();

        void showFirearmPicker();
    }
}
