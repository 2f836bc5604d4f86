/*
 * Plain holder for one spike's values, which other code fills and reads.
 */
package app.belmenix;

import java.util.ArrayList;

public class SpikeData {
  public int index = 0;
  public int sampleCount = 0;
  /**
   * An untyped list; describe ignores it, just as it ignores sampleCount, peakAverage and
   * beepIndex.
   */
  public ArrayList samples = new ArrayList();

  public float score = 0;
  public double area = 0;
  public double peakAverage = 0;

  public float pitchRoll = 0;

  public int timeFromBeep = 0;
  public int beepIndex = 0;
  public int spikeNum = 0;
  public int totalSpikes = 0;

  public double calm = 0;
  public double followThrough = 0;

  /**
   * Builds a block that starts with blank lines and asterisks, followed by one key: value line per
   * field; a score of 0.5 gives score: 0.5.
   */
  public String describe() {
    String output = "";
    output += "\n\n*****";

    output += "\nindex: " + index;
    output += "\nspike_num: " + spikeNum;
    output += "\ntotal_spikes: " + totalSpikes;
    output += "\nscore: " + score;
    output += "\ntime_from_beep: " + timeFromBeep;
    output += "\narea: " + area;
    output += "\npitch_roll: " + pitchRoll;
    output += "\ncalm: " + calm;
    output += "\nfollow_through: " + followThrough;

    return output;
  }
}
