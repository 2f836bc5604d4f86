/*
 * Float-valued 2D point handed out from a static pool created with 256 instances through obtain
 * and recycle. Unlike PooledPointD, its constructor is public, and it defines value equality on
 * both coordinates.
 */
package transform;

/// Point encapsulating two float values
public final class PooledPointF extends ObjectPool.Poolable {
    private static ObjectPool pool;

    static {
        pool = ObjectPool.create(256, new PooledPointF(0, 0));
        pool.setReplenishPercentage(0.5f);
    }

    public static PooledPointF obtain(float x, float y) {
        PooledPointF result = (PooledPointF) pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    public static void recycle(PooledPointF pointF) {
        pool.recycle(pointF);
    }

    @Override
    protected Poolable instantiate() {
        return new PooledPointF(0,0);
    }

    /**
     * x-coordinate of the point
     */
    public float x;

    /**
     * y-coordinate of the point
     */
    public float y;

    public PooledPointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(obj instanceof PooledPointF)
        {
            PooledPointF other = (PooledPointF) obj;
            // Coordinates are compared with exact float equality and no tolerance, so 1.0f and
            // 1.0000001f count as different points.
            return x == other.x && y == other.y;
        }
        return false;
    }



    @Override
    public int hashCode()
    {
        // XOR-ing the two bit patterns means swapped points such as (1,2) and (2,1) get the same
        // hash.
        return Float.floatToIntBits(x) ^ Float.floatToIntBits(y);
    }

    @Override
    public String toString()
    {
        // Prints as "3.0x4.5", for example.
        return x + "x" + y;
    }
}
