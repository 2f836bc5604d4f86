package com.velrazo.croberts.mantis.sensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the BLE sensor stand-in (see MantisSensor): what the sensor on the gun feels, as a chain
 * of timed pieces. A reading is the acceleration (g, sensor axes x, y, z; z points up when level)
 * and the turn rates (degrees per second about x = pitch, y, z = yaw) at a moment.
 */
public final class Motion {
  /** One moment of motion. */
  public static final class Reading {
    public final double ax, ay, az, gx, gy, gz;

    public Reading(double ax, double ay, double az, double gx, double gy, double gz) {
      this.ax = ax;
      this.ay = ay;
      this.az = az;
      this.gx = gx;
      this.gy = gy;
      this.gz = gz;
    }
  }

  private interface Shape {
    Reading at(double t);
  }

  private static final class Piece {
    final double seconds;
    final Shape shape;

    Piece(double seconds, Shape shape) {
      this.seconds = seconds;
      this.shape = shape;
    }
  }

  private final List<Piece> pieces = new ArrayList<>();

  private Motion(double seconds, Shape shape) {
    pieces.add(new Piece(seconds, shape));
  }

  /** A level gun held on target, with the small tremor of a steady hand (never two equal readings). */
  public static Motion hold(double seconds) {
    return new Motion(seconds, Motion::tremor);
  }

  /** The gun swung about, as when raised and lowered: turn rates of up to 20 degrees a second. */
  public static Motion sway(double seconds) {
    return new Motion(seconds, t -> {
      Reading r = tremor(t);
      double w = 2 * Math.PI * t;
      return new Reading(r.ax, r.ay, r.az, r.gx + 20 * Math.sin(w * 0.7), r.gy, r.gz + 20 * Math.cos(w * 0.5));
    });
  }

  /** Held still at a tilt: heading and pitch in degrees (as the sensor's gravity vector shows them). */
  public static Motion tilt(double headingDeg, double pitchDeg, double seconds) {
    return new Motion(seconds, t -> {
      Reading r = tremor(t);
      double h = Math.toRadians(headingDeg);
      double p = Math.toRadians(pitchDeg);
      // gravity direction giving atan2(ay, az) = heading and atan2(ax, az) = pitch
      double ay = Math.tan(h);
      double ax = Math.tan(p);
      double n = Math.sqrt(1 + ax * ax + ay * ay);
      return new Reading(ax / n + r.ax, ay / n + r.ay, 1 / n + r.az - 1, r.gx, r.gy, r.gz);
    });
  }

  /**
   * A dry-fire trigger break: a one-sample jolt of {@code jolt} g along the bore as the striker
   * falls, with a short muzzle dip (pitch rate) and a little yaw, then the steady hold again.
   */
  public static Motion shot(double jolt) {
    return new Motion(0.25, t -> {
      Reading r = tremor(t);
      double ax = t < 0.0025 ? jolt : 0;
      double gx = t < 0.02 ? -40 * (1 - t / 0.02) : 0;
      double gz = t < 0.02 ? 10 * (1 - t / 0.02) : 0;
      return new Reading(r.ax + ax, r.ay, r.az, r.gx + gx, r.gy, r.gz + gz);
    });
  }

  /** A dry-fire shot with a jolt that the built-in dry-fire thresholds take (0.85 g). */
  public static Motion shot() {
    return shot(0.85);
  }

  /** This motion followed by {@code next}. */
  public Motion then(Motion next) {
    Motion m = new Motion(0, null);
    m.pieces.clear();
    m.pieces.addAll(pieces);
    m.pieces.addAll(next.pieces);
    return m;
  }

  public double seconds() {
    double s = 0;
    for (Piece p : pieces) s += p.seconds;
    return s;
  }

  /** The reading {@code t} seconds in; past the end the hand holds steady. */
  public Reading at(double t) {
    double start = 0;
    for (Piece p : pieces) {
      if (t < start + p.seconds) return p.shape.at(t - start);
      start += p.seconds;
    }
    return tremor(t);
  }

  private static Reading tremor(double t) {
    double w = 2 * Math.PI * t;
    return new Reading(
        0.003 * Math.sin(w * 7.3),
        0.003 * Math.sin(w * 5.1 + 1),
        1 + 0.003 * Math.sin(w * 6.7 + 2),
        0.15 * Math.sin(w * 8.2),
        0.15 * Math.sin(w * 4.4 + 1),
        0.15 * Math.sin(w * 6.1 + 2));
  }
}
