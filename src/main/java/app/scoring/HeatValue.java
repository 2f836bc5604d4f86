package app.scoring;

/**
 * Mutable holder for one nullable float, used as trace point markers.
 */
public class HeatValue {
	public Float value;
	
}
