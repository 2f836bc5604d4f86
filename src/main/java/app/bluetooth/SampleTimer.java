/*
 * Works out the seconds between shots. A time set by markTime takes priority for one call only,
 * because each computeDelta clears it.
 */
package app.bluetooth;

import app.training.Shot;

import java.util.Date;
import java.util.Random;

public class SampleTimer {

  private float tolerance = 0.1f;
  private long lastTime = 0;
  private static SampleTimer instance;

  public static SampleTimer getInstance() {
    if (instance == null) {
      instance = new SampleTimer();
    }
    return instance;
  }

  public float computeDelta(Shot shot, Shot previousShot) {
    float delta;
    if (lastTime > 0) {
      // A mark at 1000 ms and a shot at 1350 ms give 0.35 - 0.1 = 0.25 s; a negative result is
      // replaced by a random 0.01, 0.02 or 0.03 s.
      delta = (shot.timeStamp.getTime() - lastTime)/1000.0f - tolerance;
      if (delta < 0) {
        delta = (new Random().nextInt(3) +1)/100.0f;
      }
    } else if (previousShot != null) {
      delta = (shot.timeStamp.getTime() - previousShot.timeStamp.getTime())/1000.0f;
    } else {
      // The first shot, with no mark, gets 0.
      delta = 0;
    }
    lastTime = 0;
    return delta;
  }

  public void clearTime() {
    lastTime = 0;
  }

  public void markTime() {
    Date d = new Date();
    lastTime = d.getTime();
  }


}
