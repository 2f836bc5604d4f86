package com.velrazo.croberts.mantis.sensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the BLE sensor stand-in (see MantisSensor): what the sensor on the gun feels, as a chain
 * of timed pieces. A reading is the acceleration in g and the turn rates in degrees per second, on
 * the sensor's axes as the app reads them: x across the gun, y along the bore, z up (a level gun
 * feels gravity on z). Turning about x raises or lowers the muzzle (elevation, the app's
 * "heading" = atan2(y, z)), about y cants the gun (the app's "pitch" = atan2(x, z)), about z
 * swings it left or right (yaw).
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

  static final double EPSILON = 1e-9;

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

  /**
   * A draw from the holster: the muzzle comes up from pointing down (elevation -80 degrees) to
   * level over {@code seconds}, fastest halfway.
   */
  public static Motion draw(double seconds) {
    return new Motion(seconds, t -> {
      double f = Math.PI * t / seconds;
      double rate = 80 * Math.PI / (2 * seconds) * Math.sin(f);
      return raised(tremor(t), -80 * (1 + Math.cos(f)) / 2, rate, 0);
    });
  }

  /** Held still at an elevation and a cant, in degrees. */
  public static Motion tilt(double elevationDeg, double cantDeg, double seconds) {
    return new Motion(seconds, t -> {
      Reading r = tremor(t);
      // gravity direction giving atan2(ay, az) = elevation and atan2(ax, az) = cant
      double ay = Math.tan(Math.toRadians(elevationDeg));
      double ax = Math.tan(Math.toRadians(cantDeg));
      double n = Math.sqrt(1 + ax * ax + ay * ay);
      return new Reading(ax / n + r.ax, ay / n + r.ay, 1 / n + r.az - 1, r.gx, r.gy, r.gz);
    });
  }

  /**
   * A dry-fire trigger break: a one-sample jolt of {@code jolt} g along the bore as the striker
   * falls, with a short muzzle dip and a little yaw, then the steady hold again.
   */
  public static Motion shot(double jolt) {
    return new Motion(0.25, t -> {
      Reading r = tremor(t);
      double ay = t < 0.0025 ? jolt : 0;
      double gx = t < 0.02 ? -40 * (1 - t / 0.02) : 0;
      double gz = t < 0.02 ? 10 * (1 - t / 0.02) : 0;
      return new Reading(r.ax, r.ay + ay, r.az, r.gx + gx, r.gy, r.gz + gz);
    });
  }

  /** A dry-fire shot with a jolt that the built-in dry-fire thresholds take (0.85 g). */
  public static Motion shot() {
    return shot(0.85);
  }

  /**
   * A live round: a recoil impulse of {@code jolt} g along the bore for 4 ms, the muzzle flipping
   * up about 10 degrees in 30 ms and coming back down to level over the next 300 ms.
   */
  public static Motion recoil(double jolt) {
    return new Motion(0.6, t -> {
      double up = 500 * 0.03 / Math.PI;
      double rate;
      double elevation;
      if (t < 0.03) {
        rate = 500 * Math.sin(Math.PI * t / 0.03);
        elevation = up * (1 - Math.cos(Math.PI * t / 0.03));
      } else if (t < 0.33) {
        rate = -2 * up * Math.PI / 0.6 * Math.sin(Math.PI * (t - 0.03) / 0.3);
        elevation = 2 * up - 2 * up * (1 - Math.cos(Math.PI * (t - 0.03) / 0.3)) / 2;
      } else {
        rate = 0;
        elevation = 0;
      }
      Reading r = raised(tremor(t), elevation, rate, 0);
      return new Reading(r.ax, r.ay + (t < 0.004 ? jolt : 0), r.az, r.gx, r.gy, r.gz);
    });
  }

  /** A tremor reading with the muzzle at {@code elevationDeg}, turning up at {@code rate} deg/s. */
  private static Reading raised(Reading r, double elevationDeg, double rate, double yawRate) {
    double e = Math.toRadians(elevationDeg);
    return new Reading(r.ax, Math.sin(e) + r.ay, Math.cos(e) + r.az - 1, r.gx + rate, r.gy, r.gz + yawRate);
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
      // a sample that falls on a boundary (give or take rounding) belongs to the next piece
      if (t < start + p.seconds - EPSILON) return p.shape.at(Math.max(0, t - start));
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
