package app.scoring;

/**
 * Computes the Euclidean distance once at construction; length stays 0 if either end is null,
 * while getMidpoint needs both ends.
 */
public class Segment {
	private Point2 start;
	private Point2 end;
	private double length;

	public Segment(Point2 start, Point2 end) {
		this.start = start;
		this.end = end;

		if (start != null && end != null) {
			length = Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
		}
	}

	public double getLength() {
		return length;
	}

	public Point2 getMidpoint() {
		return new Point2((start.x + end.x) / 2, (start.y + end.y) / 2);
	}
}
