/*
 * Collects windowed samples of shots, each built with sampleCount and sampleOffset, and merges
 * each sample's bounds into this trace's bounds; reset also drops the samples.
 */
package archery2;

import app.scoring.TraceBase;

import java.util.ArrayList;

public class PointTrace extends BaseArcheryTrace
{
    public ArrayList samples = new ArrayList();
    public int sampleCount = 50;
    public int sampleOffset = 0;


    @Override
    public void reset()
    {
        super.reset();
        samples.clear();
    }

    public void addSample(ArcheryShot shot)
    {
        TraceBase sample = shot.buildWindow(sampleCount, sampleOffset);

        samples.add(sample);
        bounds.mergeBounds(sample.bounds);
    }
}
