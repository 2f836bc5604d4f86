/*
 * Double-valued 2D point handed out from a static pool created with 64 instances. obtain takes an
 * instance and sets both coordinates, and recycle gives it back. instantiate tells the pool how to
 * build a fresh point.
 */
package transform;

/**
 * Point encapsulating two double values.
 */
public class PooledPointD extends ObjectPool.Poolable {
    private static ObjectPool pool;

    static {
        pool = ObjectPool.create(64, new PooledPointD(0, 0));
        pool.setReplenishPercentage(0.5f);
    }

    /**
     * The returned object may be a reused instance, so it should not be kept after it has been
     * passed to recycle.
     */
    public static PooledPointD obtain(double x, double y) {
        PooledPointD result = (PooledPointD) pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    public static void recycle(PooledPointD pointD) {
        pool.recycle(pointD);
    }

    @Override
    protected PooledPointD.Poolable instantiate() {
        return new PooledPointD(0,0);
    }


    /**
     * x-coordinate of the point
     */
    public double x;

    /**
     * y-coordinate of the point
     */
    public double y;

    private PooledPointD(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString()
    {
        return "MPPointD, x: " + x + ", y: " + y;
    }
}
