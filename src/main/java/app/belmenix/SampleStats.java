package app.belmenix;

/**
 * Centre and spread of each spike measurement over the winning spikes; BelmeNix.computeStats fills
 * it and computeDistance measures candidates against it in standard deviations.
 */
public class SampleStats {
  public float scoreMean = 0;
  public float scoreStd = 0;
  public float calmMean = 0;
  public float calmStd = 0;
  public float followThroughMean = 0;
  public float followThroughStd = 0;
  /**
   * Peak and time from the beep keep a median as their centre; the other measurements keep a mean.
   */
  public float peakMedian = 0;
  public float peakStd = 0;
  public float areaMean = 0;
  public float areaStd = 0;
  public float pitchRollMean = 0;
  public float pitchRollStd = 0;
  public float timeFromBeepMedian = 0;
  public float timeFromBeepStd = 0;
}
