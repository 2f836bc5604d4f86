package com.velrazo.croberts.mantis.sensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Part of the BLE sensor stand-in (see MantisSensor): the sensor's side of the data packets, built
 * from motion readings in the layouts the app's pipes parse (HPacketPipe, EPacketPipe,
 * DataPipeV1Handler). Full scale is 16 g for acceleration and 2000 degrees per second for turn
 * rates, in signed 16-bit counts.
 */
final class SensorPackets {
  static final double ACCEL_COUNTS = 32768 / 16.0;
  static final double GYRO_COUNTS = 32768 / 2000.0;

  private SensorPackets() {}

  /**
   * H ('H') or I ('I') packet: 6 rows (12 on an X11) of two samples each. A sample is the jolt
   * (change in acceleration since the last sample, summed over the axes), the pitch rate and the
   * yaw rate, each a 12-bit packed float; a row ends with the 12-bit heading and pitch of its
   * first sample. {@code previous} is the reading before the first one.
   */
  static byte[] h(char type, int sequence, Motion.Reading previous, List<Motion.Reading> samples,
      int headingRange, int shotByte) {
    int rows = samples.size() / 2;
    byte[] out = new byte[rows == 12 ? 148 : 76];
    out[0] = (byte) type;
    out[1] = (byte) sequence;
    int pos = 2;
    Motion.Reading last = previous;
    for (int row = 0; row < rows; row++) {
      int[] v = new int[6];
      for (int j = 0; j < 2; j++) {
        Motion.Reading r = samples.get(row * 2 + j);
        v[j * 3] = packFloat(jolt(last, r) * ACCEL_COUNTS);
        v[j * 3 + 1] = packFloat(r.gx * GYRO_COUNTS);
        v[j * 3 + 2] = packFloat(r.gz * GYRO_COUNTS);
        last = r;
      }
      for (int g = 0; g < 3; g++) {
        put12(out, pos, v[g * 2], v[g * 2 + 1]);
        pos += 3;
      }
      Motion.Reading first = samples.get(row * 2);
      put12(out, pos, angleCode(heading(first), headingRange), angleCode(pitch(first), 360));
      pos += 3;
    }
    // the shot byte ends a 6-row packet (at 74, and at 75 on a BBX); 12 rows fill the longer one
    if (rows == 6) {
      out[74] = (byte) shotByte;
      out[75] = (byte) shotByte;
    }
    return out;
  }

  /** E packet: 6 samples of int16 pitch/roll/yaw rate (y, x, z) then acceleration (y, x, z). */
  static byte[] e(int sequence, List<Motion.Reading> samples, int packetCount) {
    ByteBuffer bb = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN);
    bb.put((byte) 'E').put((byte) sequence);
    for (Motion.Reading r : samples) {
      bb.putShort(count(r.gy, GYRO_COUNTS)).putShort(count(r.gx, GYRO_COUNTS)).putShort(count(r.gz, GYRO_COUNTS));
      bb.putShort(count(r.ay, ACCEL_COUNTS)).putShort(count(r.ax, ACCEL_COUNTS)).putShort(count(r.az, ACCEL_COUNTS));
    }
    bb.put(74, (byte) packetCount);
    return bb.array();
  }

  /**
   * V1 packets: four samples spread over an 'A', 'B' and 'C' packet of 20 bytes; each sample is
   * x, y, z, rate x, rate y, rate z (int16); 'B' flags the 2000 dps range; the last short is the
   * sequence.
   */
  static byte[][] v1(int sequence, List<Motion.Reading> four) {
    short[] s = new short[24];
    for (int i = 0; i < 4; i++) {
      Motion.Reading r = four.get(i);
      s[i * 6] = count(r.ax, ACCEL_COUNTS);
      s[i * 6 + 1] = count(r.ay, ACCEL_COUNTS);
      s[i * 6 + 2] = count(r.az, ACCEL_COUNTS);
      s[i * 6 + 3] = count(r.gx, GYRO_COUNTS);
      s[i * 6 + 4] = count(r.gy, GYRO_COUNTS);
      s[i * 6 + 5] = count(r.gz, GYRO_COUNTS);
    }
    byte[][] out = new byte[3][];
    char[] types = {'A', 'B', 'C'};
    for (int p = 0; p < 3; p++) {
      ByteBuffer bb = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
      bb.put((byte) types[p]).put((byte) (p == 1 ? 1 : 0));
      for (int k = 0; k < 8; k++) bb.putShort(s[p * 8 + k]);
      bb.putShort((short) (sequence + p));
      out[p] = bb.array();
    }
    return out;
  }

  /** The change in acceleration from {@code before} to {@code r}, summed over the axes, in g. */
  static double jolt(Motion.Reading before, Motion.Reading r) {
    return Math.abs(r.ax - before.ax) + Math.abs(r.ay - before.ay) + Math.abs(r.az - before.az);
  }

  /** Heading as the sensor reports it: the tilt of gravity to the side. */
  static double heading(Motion.Reading r) {
    return Math.toDegrees(Math.atan2(r.ay, r.az));
  }

  /** Pitch as the sensor reports it: the tilt of gravity along the bore. */
  static double pitch(Motion.Reading r) {
    return Math.toDegrees(Math.atan2(r.ax, r.az));
  }

  private static short count(double value, double countsPerUnit) {
    return (short) Math.max(-32768, Math.min(32767, Math.round(value * countsPerUnit)));
  }

  /** Angle in degrees to the 12-bit code read back as -(code / 4095 * range), wrapped to +-range/2. */
  private static int angleCode(double degrees, int range) {
    double a = -degrees;
    if (a < 0) a += range;
    return (int) Math.max(0, Math.min(4095, Math.round(a / range * 4095)));
  }

  /**
   * A value as a 12-bit packed float: 3 exponent bits, a sign bit and 8 mantissa bits. Exponent 0
   * holds -256..255 as it is; exponent e + 1 holds a 9-bit mantissa m (256..511 or -512..-257, its
   * top bit implied) meaning m * 2^e.
   */
  static int packFloat(double value) {
    long r = Math.round(value);
    if (r >= -256 && r <= 255) return (int) (r & 0x1FF);
    for (int e = 0; e < 7; e++) {
      long m = (long) Math.floor(value / (1 << e));
      if ((m >= 256 && m <= 511) || (m >= -512 && m <= -257)) {
        return ((e + 1) << 9) | (int) ((m ^ 256) & 0x1FF);
      }
    }
    return value > 0 ? (7 << 9) | 0xFF : (7 << 9) | 0x100;
  }

  /** Two 12-bit values into three bytes, high bits first. */
  private static void put12(byte[] out, int pos, int v, int w) {
    out[pos] = (byte) (v >> 4);
    out[pos + 1] = (byte) (((v & 0xF) << 4) | ((w >> 8) & 0xF));
    out[pos + 2] = (byte) w;
  }
}
