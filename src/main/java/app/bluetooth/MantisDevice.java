/*
 * Represents the connected sensor: its name decides the model checks, and its stats hold the
 * version values read from it. One instance is current at a time; getCurrent makes a placeholder
 * with no BluetoothDevice and an empty name until connect replaces it. Battery level and the last
 * device name persist in preferences. Many checks also read build flags, so a flag can make a
 * check true whatever the name.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.core.DataController;
import app.stats.MantisStats;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MantisDevice {

  private static MantisDevice current;

  public static MantisDevice getCurrent() {
    if (current == null) {
      // The placeholder has no device, so calls that read device, such as getAddress and
      // resolveName, need a real device first.
      current = new MantisDevice(null, 0, "");
    }
    return current;
  }

  private MantisStats stats;

  private BluetoothDevice device;
  private String name = "";
  private String hardwareMode = "H";
  private String address = "";
  private int rssiOffset;
  private int battery = -1;

  public MantisDevice(BluetoothDevice device, int rss, String name) {
    this.stats = new MantisStats();
    DebugLog.logInfo("Hardware", "init: " + name);
    this.device = device;
    // Stores signal strength offset by 50 and capped at 0: an rss of -70 gives -20, and any rss of
    // -50 or above gives 0.
    this.rssiOffset = rss + 50;
    if (rssiOffset > 0) rssiOffset = 0;
    this.name = name;
  }

  private void applyStatA(int statA) {
    stats.setA(statA);
  }

  private void applyStatB(int statB) {
    stats.setB(statB);
  }

  public static void saveLastName(String name) {
    PrefsStore.putString2("last_mantis_name", name);
  }


  public static void connect(MantisDevice mantis) {
    DebugLog.logInfo("Hardware", "Connecting to a " + mantis.getBaseName() + "!!!");
    current = mantis;
  }

  public static int getSavedBattery() {
    return PrefsStore.getInt("battery_percentage", -1);
  }

  public static String getLastName() {
    String lastName = PrefsStore.getString("last_mantis_name", "none");
    DebugLog.logInfo("Mantis", "Last connected mantis was: " + lastName);
    return lastName;
  }

  static boolean isDebugBuild() {
    return BuildFlags.isArchery();
  }

  static boolean isReleaseBuild() {
    return BuildFlags.isShotgun();
  }

  public boolean isX11() {
    return name.equals("X11");
  }

  public boolean isX10() {
    return name.equals("X10") || BuildFlags.developer;
  }

  public boolean isX11Variant() {
    return name.equals("X11");
  }

  public boolean isX2() {
    return name.equals("X2");
  }

  public boolean isX3() {
    return name.equals("X3");
  }

  public boolean isX7() {
    return name.equals("X7");
  }

  public boolean isX8() {
    return name.equals("X8");
  }

  public boolean isXWP() {
    return name.equals("XWP");
  }

  public String getVersion() {
    // A V1 device always reports mode V1 and overwrites whatever setHardwareMode stored.
    if (this.isV1() && hardwareMode.equals("V1") != true) {
      this.hardwareMode = "V1";
    }
    return hardwareMode;
  }

  public String getDisplayMode() {
    if (isV1()) {
      return "V1";
    }
    // Non-V1 devices show E for the special drill or for drill 40, and H otherwise.
    if (DataController.getInstance().getDetectionController().isSpecialDrill()) {
      return "E";
    }
    if (DataController.getInstance().getDetectionController().drillId == 40) return "E";
    return "H";
  }

  public void setBattery(int percent) {
    this.battery = percent;
    // Also persisted so getSavedBattery can report a level before the device sends one; it returns
    // -1 if nothing was ever saved.
    PrefsStore.putInt2("battery_percentage", percent);

  }

  /**
   * Builds the display label from the Bluetooth name: "Mantis-" plus everything from the first
   * digit, so "Sensor 42B" becomes "Mantis-42B". With no digit, group throws and the plain name is
   * used; a null name also ends in the catch. The suffix marks a device whose name equals the
   * given one.
   */
  public void resolveName(String deviceName) {
    String baseName = device.getName();
    try {
      Pattern pattern = Pattern.compile("[0-9].*");
      Matcher matcher = pattern.matcher(baseName);
      matcher.find();
      this.address = "Mantis-" + matcher.group(0);
    } catch (Exception ex) {
      this.address = baseName;
    }

    if (baseName != null && baseName.equals(deviceName)) {
      this.address += " (Previously Used)";
    }
  }

  /**
   * Non-numeric text is logged and leaves stat A unchanged.
   */
  public void setStatA(String stat) {
    try {
      applyStatA(Integer.valueOf(stat));
    } catch (Exception ex) {
      DebugLog.logError("Hardware", "" + ex, ex);
    }
  }

  public void setStatB(String stat) {
    try {
      applyStatB(Integer.valueOf(stat));
    } catch (Exception ex) {
      DebugLog.logError("Hardware", "" + ex, ex);
    }
  }

  public void setStatC(String stat) {
    stats.setC(stat);
  }

  /**
   * After storing the product name, it also calls the static MantisStats.reset.
   */
  public void setStatD(String stat) {
    stats.setD(stat);
    MantisStats.reset();
  }

  public void setHardwareMode(String mode) {
    this.hardwareMode = mode;
  }

  public boolean needsCalibration() {
    return isX2() || isDesktopClass();
  }

  /**
   * Returns the Bluetooth hardware address, not the label built by resolveName, which only
   * describe shows.
   */
  public String getAddress() {
    return device.getAddress();
  }

  public int getBattery() {
    return battery;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public String describe() {
    return name + " : " + address;
  }

  public int getStatA() {
    return stats.getA();
  }

  public int getStatB() {
    return stats.getB();

  }

  public String getBaseName() {
    return name;
  }

  public MantisStats getStats() {
    return stats;
  }


  /**
   * Maps the stored offset (0 or below) to a level. For -20 the level is 0.8; the remainder of 0.8
   * % 0.5 is 0.3, and subtracting it leaves 0.5, so ceil(1.5) returns 2. An offset of 0 returns 1
   * and -50 returns 3.
   */
  public int getSignalLevel() {
    double level = rssiOffset / -25.0f;
    double decimal = level % 0.5;
    if (decimal < 0.5) {
      level -= decimal;
    } else {
      level += decimal;
    }

    return (int) Math.ceil(level + 1);
  }

  public int getRawRssi() {
    return rssiOffset;
  }


  /**
   * The archery app accepts X8 and X10, the shotgun app X7 and X10, and the pistol and rifle app
   * rejects only X7 and X8 (the sensors that DeviceListFragment's wrong-app dialog sends to the
   * archery and shotgun apps).
   */
  public boolean isSupportedMode() {
    if (isDebugBuild()) {
      return isX8() || isX10();
    }

    if (isReleaseBuild()) {
      return isX7() || isX10();
    }

    // Other builds accept every name except X7 and X8, including the empty name of the
    // placeholder.
    return !isX7() && !isX8();
  }


  public boolean isBbx() {
    return name.equals("BBX") || BuildFlags.bbx;
  }

  public boolean isDfmx() {
    return name.equals("DFMX") || BuildFlags.dfmx;
  }

  public boolean hasExtendedFeatures() {

    return isDesktopClass() || isX10() || isX11Variant() || isTorx() || isXWP();
  }

  public boolean isDesktopClass() {
    return this.isDfmx() || this.isBbx();
  }

  /**
   * Needs both an X10 or X3 model and a stat B of exactly 1; X10 also counts as true under the
   * developer flag.
   */
  public boolean isDualStat() {
    return (isX10() || isX3()) && (getStatB() == 1);
  }

  public boolean isTorx() {
    return name.equals("TORX");
  }

  public boolean isV1() {
    return name.equals("V1") || (BuildFlags.v1);
  }

  public boolean needsUpdate() {
    // True for every non-V1 device, and for V1 only when the legacy, emulated or testing flag is
    // set.
    return isV1() == false || BuildFlags.legacy || BuildFlags.emulated || BuildFlags.testing;
  }

  public String getName() {
    return name;
  }

  // Version strings read from the device fill its stats: firmware is stat A (the firmware
  // revision shown in settings), hardware stat B, serial stat C and product stat D.
  public void setFirmwareVersion(String version) {
    setStatA(version);
  }

  public void setHardwareVersion(String version) {
    setStatB(version);
  }

  public void setSerialNumber(String serial) {
    setStatC(serial);
  }

  public void setProductName(String product) {
    setStatD(product);
  }

  /** The firmware generation; 4 and above take the packet type and the 180 degree heading. */
  public int getGeneration() {
    return getStatA();
  }

  /**
   * Defined as the opposite of isV1, so the placeholder and every model other than V1 count as V2
   * unless the v1 flag is set.
   */
  public boolean isV2() {
    return !isV1();
  }

  public boolean isElite() {
    return hasExtendedFeatures();
  }

  /** V1 devices report ready on their first packet; V2 devices once their services are found. */
  public boolean readyOnFirstData() {
    return isV1();
  }

  /** Devices calibrated in software have no hardware calibration characteristic. */
  public boolean allowsMissingCharacteristics() {
    return needsCalibration();
  }

  /** Desktop-class devices fix their own algorithm, which must not outlive the connection. */
  public boolean clearsDetectionOnDisconnect() {
    return isDesktopClass();
  }

  public boolean isPistol() {
    return isDfmx();
  }

  public boolean isRifle() {
    return isBbx();
  }

  /** Devices limited to dry fire (fire type 2). */
  public boolean usesFireTypeTwo() {
    return needsCalibration();
  }

  /**
   * Depends only on the legacy build flag, not on the name.
   */
  public boolean isLegacyDevice() {
    return BuildFlags.legacy;
  }

  public boolean isStandardModel() {
    return isV1();
  }

  public boolean isBasicModel() {
    return needsCalibration();
  }

  public boolean supportsDirection() {
    return needsUpdate();
  }
}
