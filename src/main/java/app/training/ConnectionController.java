/*
 * Keeps one shared instance that registers itself as the Bluetooth regulator's connection listener
 * when it is first created, and passes connection events on to the registered Listener objects. A
 * disconnect can hold on to the DataController's open session so that listeners get it back when
 * the sensor is ready. reconnect writes the held session back into the DataController and marks
 * every listener's connection active. isSessionResumable returns false, so onDisconnected and
 * hasSessionToResume never take a session on their own; only setSession fills the held session.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.BluetoothRegulator;
import app.core.DataController;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

public class ConnectionController implements BluetoothRegulator.ConnectionListener {
    private static ConnectionController instance;
    public static ConnectionController getInstance() {
        if (instance == null) {
            instance = new ConnectionController();
            // Registration happens once, inside the null check, so the regulator is handed this
            // listener only when the instance is created.
            BluetoothRegulator.getInstance().setConnectionListener(instance);
        }
        return instance;
    }

    private String tag = "ConnectionController";

    /**
     * Listeners are notified in the order they were added; addListener does not check for
     * duplicates, so a listener added twice gets each event twice.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * The session held for resuming; null means there is nothing to resume.
     */
    private Session session;

    @Override
    public void onDisconnected() {
        DebugLog.logInfo(tag, "didDisconnect");

        // Test builds log the disconnect but neither hold a session nor notify listeners.
        if (BuildFlags.isTestBuild) {
            return;
        }

        boolean sessionOpen = isSessionResumable();
        Session current = DataController.getInstance().session;
        if (sessionOpen && (current != null)) {
            // Keep session around, it has some shots...
            if (current.getShots().size() > 0) {
                // A locked session is never held, even when it has shots.
                if (!current.locked) {
                    DebugLog.logInfo(tag, "Hold on to resume later");
                    session = current;
                }
            }
        }
        for (Listener listener : listeners) {
            listener.setConnectionActive(false);
        }
    }

    public void notifyDismissCalibration() {
        DebugLog.logInfo(tag, "dismissCalibration");
        for (Listener listener : listeners) {
            // Passing null clears the active session in each listener, while showing calibration
            // only marks the connection inactive.
            listener.setActiveSession(null);
        }
    }

    public void notifyShowCalibration() {
        DebugLog.logInfo(tag, "showCalibration");
        for (Listener listener : listeners) {
            listener.setConnectionActive(false);
        }
    }

    @Override
    public void onReady() {
        DebugLog.logInfo(tag, "didConnect");
        for (Listener listener : listeners) {
            // The held session may be null, and listeners receive that null as is.
            listener.setActiveSession(session);
        }
    }

    /**
     * Asks the user to connect the sensor, which is done from the settings tab.
     */
    public void showConnectPrompt() {
        Utilities.showToast(Utilities.getStringSafe(R.string.connect_sensor_first));
    }

    public boolean isSessionResumable() {
        return false;
    }

    public interface Listener {
        void setConnectionActive(boolean active);
        void setActiveSession(Session session);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void discardSession() {
        // The held session is written back into the DataController; reconnect calls this before
        // marking listeners active.
        DataController.getInstance().setSession(this.session);
    }

    public void setSession(Session session) {
        if (session == null) {
            DebugLog.logInfo(tag, "SET SESSION NULL");
        } else {
            DebugLog.logInfo(tag, "SET SESSION");
        }
        this.session = session;
    }

    public boolean hasSessionToResume() {
        Session current = DataController.getInstance().session;
        boolean sessionOpen = isSessionResumable();
        // The && checks short-circuit, so current.getShots() is reached only after the resumable,
        // no-held-session and not-connected checks pass.
        if (sessionOpen && (session == null) && !BluetoothRegulator.getInstance().isConnected()
                && current.getShots().size() > 0 && !current.locked) {
            DebugLog.logInfo(tag, "SESSION TO RESUME");
            setSession(current);
        } else {
            if (session != null) {
                DebugLog.logInfo(tag, "STILL HAVE A SESSION TO RESUME");
            }
            else {
                DebugLog.logInfo(tag, "NO SESSION TO RESUME");
            }
        }
        // Returns true whenever a session is held, including one set earlier through setSession.
        return session != null;
    }

    public void reconnect() {
        DebugLog.logInfo(tag, "reconnect");
        discardSession();
        for (Listener listener : listeners) {
            listener.setConnectionActive(true);
        }
    }
}
