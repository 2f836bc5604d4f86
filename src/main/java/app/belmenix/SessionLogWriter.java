/*
 * Accumulates a text log of motion samples, column headers and timestamped marks in memory and
 * returns it through getLog. Each sample row is chosen by sample name and device class, so the
 * matching writeColumnHeader layout must be written first. reset clears the buffer and asks for a
 * header again. Rows may be hex-encoded, but headers and marks are not.
 */
package app.belmenix;

import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import app.bluetooth.MantisDevice;
import app.bluetooth.MotionSample;
import app.bluetooth.PacketLossMonitor;
import app.core.DataController;
import app.util.Utilities;

public class SessionLogWriter {
  public boolean encodeOutput = true;
  private StringBuilder log = new StringBuilder();
  /**
   * Set by reset and cleared by writeColumnHeader; nothing in this class reads it, so callers
   * decide when to write a header.
   */
  public boolean needsHeader = true;
  private String tag = "MantisDataWriter";

  public SessionLogWriter(boolean shouldEncode) {
    encodeOutput = shouldEncode;
  }

  private String formatSampleRow(MotionSample sample, int counter) {
    String sampleRow;

    // Desktop-class devices get an extra packet-count column before the counter, giving eight
    // values to match the eight-column desktop header.
    if (MantisDevice.getCurrent().isDesktopClass()) {
      sampleRow = String.format(Locale.US, "%f, %f, %f, %f, %f, %f, %d, %d",
          sample.getX(), sample.getY(), sample.getZ(), sample.getVelocityX(),
          sample.getVelocityY(), sample.getVelocityZ(), sample.getPacketCount(), counter);
    } else {
      sampleRow = String.format(Locale.US, "%f, %f, %f, %f, %f, %f, %d",
          sample.getX(), sample.getY(), sample.getZ(), sample.getVelocityX(),
          sample.getVelocityY(), sample.getVelocityZ(), counter);
    }
    return sampleRow;
  }

  private String formatMagSampleRow(MotionSample sample, int counter) {
    String sampleRow;

    if (MantisDevice.getCurrent().isDesktopClass()) {
      sampleRow = String.format(Locale.US, "%f, %f, %f, %f, %f, %d, %d",
          sample.getRotation(), sample.getVelocityX(), sample.getVelocityZ(),
          sample.getHeading(), sample.getPitch(), sample.getPacketCount(), counter);
    } else {
      sampleRow = String.format(Locale.US, "%f, %f, %f, %f, %f, %d",
          sample.getRotation(), sample.getVelocityX(), sample.getVelocityZ(),
          sample.getHeading(), sample.getPitch(), counter);
    }
    return sampleRow;
  }

  public void reset() {
    log = new StringBuilder();
    needsHeader = true;
  }

  public void writeCloseMark() {
    appendMark("Close Mark");
  }

  public void writeDisconnectMark() {
    appendMark("Bluetooth Disconnected");
  }

  /**
   * If the full string cannot be allocated, half the buffer is tried. If that also fails, a toast
   * is shown and a short placeholder message is returned in place of the log.
   */
  public String getLog() {
    try {
      return log.toString();
    } catch(OutOfMemoryError outMemErr) {
      Log.e("avery", "Out of memory error1");
    }

    try {
      return log.substring(0, log.length()/2);
    } catch(OutOfMemoryError outMemErr) {
      Log.e("avery", "Out of memory error2");
    }

    Toast.makeText(DataController.getInstance().context, "Out of memory error. The session is too long.", Toast.LENGTH_LONG).show();

    return "Out of memory error";
  }

  public void writeOpenMark() {
    appendMark("Open Mark");
  }

  public void appendMark(String text) {
    // Marks are never hex-encoded, so they stay readable between encoded rows.
    log.append("\n# " + Utilities.timeOfDayFormat.format(new Date()) + " : " + text);
  }

  public void writeSample(MotionSample sample) {
    // The counter is the last byte seen by the packet-loss monitor, not a value taken from this
    // sample.
    int counter = PacketLossMonitor.getInstance().getLastByte();

    String sampleRow;
    // A sample named H uses formatMagSampleRow's layout; every other name uses the standard row.
    if(sample.getName().equals("H")) {
      sampleRow = formatMagSampleRow(sample, counter);
    } else {
      sampleRow = formatSampleRow(sample, counter);
    }

    if(!sampleRow.isEmpty()) {
      // Encoding happens for each row before the newline is prepended, so the line breaks between
      // rows survive.
      sampleRow = (encodeOutput) ? Utilities.encodeHexString(sampleRow) : sampleRow;

      sampleRow = "\n" + sampleRow;
      log.append(sampleRow);
    }
  }

  public void writeHeader(MotionSample sample) {
    writeColumnHeader(MantisDevice.getCurrent(), sample.getName());
  }

  public void writeColumnHeader(MantisDevice device, String sampleName) {
    if (device.isDesktopClass()) {
      if (sampleName.equals("H")) {
        log.append("\n# header | jm, gx, gz, abp, abr, dfm, pc");
      } else {
        log.append("\n# header | ax, ay, az, gx, gy, gz, dfm, pc");
      }
    } else {
      if (sampleName.equals("H")) {
        log.append("\n# header | jm, gx, gz, abp, abr, pc");
      } else {
        log.append("\n# header | ax, ay, az, gx, gy, gz, pc");
      }
    }
    needsHeader = false;
  }

}
