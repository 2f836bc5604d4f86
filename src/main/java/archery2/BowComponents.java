/*
 * Holds the measurements and four parts shared by bows; the three stabilizers use StabilizerPart,
 * which converts weight units.
 */
package archery2;

public abstract class BowComponents
{
    public BowPart draw = new BowPart("BASE");
    public BowPart frontStabilizer = new StabilizerPart("FRONT");
    public BowPart rearLeftStabilizer = new StabilizerPart("REAR_LEFT");
    public BowPart rearRightStabilizer = new StabilizerPart("REAR_RIGHT");
    public double loopLength = 0.0;
    public double holdingWeight = 0.0;
    public double peepHeight = 0.0;
}
