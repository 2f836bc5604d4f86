/*
 * Decides once whether motion data may be recorded and, if it may, writes samples and text marks
 * into a SessionLogWriter. shouldRecord caches that decision until clear is called, so a change to
 * the account flag, the preference or the static flag takes effect only after clear.
 */
package app.bluetooth;

import app.core.DataController;
import app.training.Account;
import app.belmenix.SessionLogWriter;
import app.belmenix.BelmeNix;
import app.util.PrefsStore;

public class DebugRecorder {

  private static DebugRecorder instance;

  private String tag = "DebugRecorder";
  /**
   * 0 means undecided, 1 means recording and -1 means not recording.
   */
  private int state = 0;

  public static boolean enabled = false;
  public SessionLogWriter buffer;

  public DebugRecorder() {
    this.buffer = new SessionLogWriter(true);
  }

  public static DebugRecorder getInstance() {
    if (instance == null) {
      instance = new DebugRecorder();
    }
    return instance;
  }

  /**
   * Recording is allowed by the account flag, a pending cyronor check while detection runs, the
   * saved send-data preference, or the static flag.
   */
  public static boolean isRecordingAllowed() {
    if (Account.getCurrent().debugRecord) {
      return true;
    } else if (BelmeNix.hasPendingCyronorTroubleshooting() && DataController.getInstance().getDetectionController().isSpecialDrill()) {
      return true;
    } else if (isSendDataEnabled()) {
      return true;
    } else if (enabled) {
      return true;
    }
    return false;
  }

  /**
   * A persisted preference read with false as its default; setSendDataEnabled writes the same key.
   */
  public static boolean isSendDataEnabled() {
    return PrefsStore.getBoolean("SEND_DATA_ENABLED", false);
  }

  public static void setSendDataEnabled(boolean enabled) {
    PrefsStore.putBoolean2("SEND_DATA_ENABLED", enabled);
  }

  public void start() {
  }

  public void stop() {
  }

  public String getLog() {
    return buffer.getLog();
  }

  public void logText(String message) {
    if (!shouldRecord()) return;
    buffer.appendMark(message);
  }

  public void logSample(MotionSample sample) {
    if (!shouldRecord()) return;
    try {
      // The header is built from the first sample written after the writer asks for one.
      if (buffer.needsHeader) {
        buffer.writeHeader(sample);
        buffer.needsHeader = false;
      }
      buffer.writeSample(sample);
    } catch (OutOfMemoryError e) {
      buffer.reset();
      buffer.appendMark("Starting Over Due to Out of Memory Error.");
    }
  }

  /**
   * Besides emptying the log, it resets the cached decision so the next log call checks permission
   * again.
   */
  public void clear() {
    state = 0;
    buffer.reset();
  }

  public boolean shouldRecord() {
    if (state == 0) {
      if (isRecordingAllowed()) {
        state = 1;
      } else {
        state = -1;
      }
    }

    return state == 1;
  }


}
