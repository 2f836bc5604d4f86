/*
 * Estimates radio packet loss from the trailing sequence value of each packet, keeping overall and
 * windowed drop counts. When the overall rate passes 10 percent, high-drop mode switches on and is
 * saved as a preference count, so a new instance also starts in that mode while the count is below
 * 50. clearHighDrop switches the mode off and resets the count.
 */
package app.bluetooth;

import app.util.PrefsStore;

public class PacketLossMonitor {

  private String tag = "Packet";
  private static PacketLossMonitor instance;

  private int lastByte;
  private int totalCount;

  private int dropCount = 0;
  private int dropSum = 0;

  private int windowCount = 0;
  private int windowDropSum = 0;

  public boolean highDropMode = false;
  private Listener listener = null;

  public static PacketLossMonitor getInstance() {
    if (instance == null) {
      instance = new PacketLossMonitor();
    }
    return instance;
  }

  /**
   * Creates the monitor at app start, so a saved high-drop mode is back before any connection.
   */
  public static void init() {
    getInstance();
  }

  public PacketLossMonitor() {
    // A saved count below 50 means high-drop mode was entered and not cleared; a missing key
    // defaults to 50.
    if (PrefsStore.getInt("COUNT_SINCE_HIGH_PACKET_DROP", 50) < 50) {
      highDropMode = true;
    }
  }

  private void onHighDrop() {
    // Each window halving during high-drop mode raises the saved count by one.
    PrefsStore.putInt2("COUNT_SINCE_HIGH_PACKET_DROP", PrefsStore.getInt("COUNT_SINCE_HIGH_PACKET_DROP", 50) + 1);
    if (listener != null) listener.onDropStart();
  }

  public void resetCounters() {
    totalCount = 0;
    dropSum = 0;
    dropCount = 0;
    windowCount = 0;
    windowDropSum = 0;

  }

  /**
   * Records a trailing sequence byte and updates the drop counters.
   */
  public void recordByte(int next) {
    // Differences below -128 are treated as wraparound of an 8-bit counter: a last value of 250
    // followed by 2 gives -248, which is corrected to 8.
    int diff = next - lastByte;

    if (diff < -128) {
      diff += 256;
    }

    lastByte = next;
    // Gaps count only once more than 100 sequence steps have passed. A step of 1 is no loss, and a
    // larger step adds the whole difference to dropSum.
    if (diff > 1 && totalCount > 100) {
      dropSum += diff;
      windowDropSum += diff;
      dropCount += 1;
    }
    if (getDropPercent() > 10) {
      if (highDropMode == false) {
        if (listener != null) listener.onDropEnd();
        highDropMode = true;
        PrefsStore.putInt2("COUNT_SINCE_HIGH_PACKET_DROP", 0);
      }
    }
    totalCount += diff;
    windowCount += diff;
    // Past 150 steps the window counts are halved, which keeps their ratio and gives recent
    // packets more weight.
    if (windowCount > 150) {
      windowCount /= 2;
      windowDropSum /= 2;
      if (highDropMode == true) {
        onHighDrop();
      }
    }


  }

  public int getLastByte() {
    return lastByte;
  }

  /**
   * Uses float division, so a totalCount of 0 yields NaN or infinity instead of throwing.
   */
  public float getDropPercent() {
    return (100 * (dropSum)) / (float) totalCount;
  }

  public float getWindowDropPercent() {
    return (100 * (windowDropSum)) / (float) windowCount;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void clearHighDrop() {
    highDropMode = false;
    PrefsStore.putInt2("COUNT_SINCE_HIGH_PACKET_DROP", 50);
  }


  public interface Listener {

    void onDropStart();

    void onDropEnd();

  }

}
