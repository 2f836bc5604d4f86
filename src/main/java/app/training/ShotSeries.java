/*
 * Holds a name and an ordered list of drills. clone copies the name and clones each drill into a
 * new list, so changing one series' list leaves the other unchanged.
 */
package app.training;

import java.util.ArrayList;

/**
 * A named group of shots.
 */
public class ShotSeries
{
    private ArrayList shots;
    private String name;

    public ShotSeries (String name)
    {
        this.shots = new ArrayList ();
        this.name = name;
    }

    public void addShot (Drill shot)
    {
        this.shots.add (shot);
    }

    @Override
    public ShotSeries clone()
    {
        ShotSeries clone = new ShotSeries (this.name);
        for (Drill d : (ArrayList<Drill>) this.shots)
        {
            clone.addShot (d.clone());
        }
        return clone;
    }

    public ArrayList getShots ()
    {
        // Returns the internal list itself, so callers' changes modify this series.
        return this.shots;
    }

    public String getName()
    {
        return this.name;
    }
}
