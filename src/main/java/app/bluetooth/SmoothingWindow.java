/*
 * Keeps running sums of sample velocities to detect movement. A sample whose X or Z velocity is
 * further than threshold from the average restarts the window from that sample; otherwise the
 * sample is added and count grows toward windowSize.
 */
package app.bluetooth;

public class SmoothingWindow {
  public int windowSize = 400;
  public float sumX = 0;
  public float sumY = 0;
  public float sumZ = 0;
  /**
   * Starts at 1, not 0, so averages never divide by zero; after reset it counts the single sample
   * held in the sums.
   */
  public float count = 1;
  public float ratio = 0;
  public float threshold;
  public String label;


  public SmoothingWindow(String label, float threshold) {
    this.label = label;
    this.threshold = threshold;
  }

  public float averageX() {
    return sumX / count;
  }

  public float averageY() {
    return sumY / count;
  }

  public float averageZ() {
    return sumZ / count;
  }

  public float getRatio() {
    return ratio;
  }

  public boolean accept(MotionSample sample) {

    float xAvg = sumX / count;
    float zAvg = sumZ / count;

    // With threshold 5 and an X average of 10, a velocityX of 16 or 4 restarts the window; Y
    // velocity is never checked.
    if (sample.getVelocityX() > (xAvg + threshold) || (sample.getVelocityX() < (xAvg - threshold)) ||
            sample.getVelocityZ() > (zAvg + threshold) || (sample.getVelocityZ() < (zAvg - threshold))


            ) {
      reset(sample);

      return true;
    }
    sumX += sample.getVelocityX();
    sumY += sample.getVelocityY();
    sumZ += sample.getVelocityZ();

    // The ratio shows how full the window is: a count of 200 out of 400 gives 0.5.
    ratio = ++count / (float) windowSize;
    return false;
  }

  public boolean isFull() {
    return count >= windowSize;
  }

  public void reset(MotionSample sample) {
    count = 1;
    if(sample == null){
      sumX = 0;
      sumY = 0;
      sumZ = 0;
    }
    else {
      sumX = sample.getVelocityX();
      sumY = sample.getVelocityY();
      sumZ = sample.getVelocityZ();
    }

  }

  /**
   * True when the count is a multiple of 4.
   */
  public boolean isQuarterTick() {
    return ((int) count % 4) == 0;
  }
}
