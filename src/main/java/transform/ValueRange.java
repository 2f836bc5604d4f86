/*
 * Float pair served from a static pool created with 32 instances: obtain, obtainEmpty and copy
 * take an instance, and recycle returns it. readFromParcel and CREATOR rebuild a value from an
 * Android Parcel by reading x and then y. CREATOR builds a new object rather than taking one from
 * the pool.
 */
package transform;

import android.os.Parcel;
import android.os.Parcelable;

public class ValueRange extends ObjectPool.Poolable {
    private static ObjectPool pool;

    static {
        pool = ObjectPool.create(32, new ValueRange(0, 0));
        pool.setReplenishPercentage(0.5f);
    }

    public static ValueRange obtainEmpty() {
        // Unlike obtain, this sets neither field, so the caller must assign x and y before reading
        // them.
        return (ValueRange) pool.get();
    }

    public static ValueRange obtain(float x, float y) {
        ValueRange result = (ValueRange) pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    public static ValueRange copy(ValueRange valueRange) {
        // Copies the values into a pooled instance, so later changes to valueRange do not affect
        // the result.
        ValueRange result = (ValueRange) pool.get();
        result.x = valueRange.x;
        result.y = valueRange.y;
        return result;
    }

    public static void recycle(ValueRange valueRange) {
        pool.recycle(valueRange);
    }

    @Override
    protected Poolable instantiate() {
        return new ValueRange(0,0);
    }

    /**
     * x-value at the specified position
     */
    public float x;

    /**
     * y-value at the specified position
     */
    public float y;

    public ValueRange() {
    }

    public ValueRange(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void readFromParcel(Parcel in) {
        // Reads x and then y, so the parcel must have been written as two floats in that order.
        x = in.readFloat();
        y = in.readFloat();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ValueRange createFromParcel(Parcel in) {
            // A new instance is created here instead of using the pool, so parcelled values are
            // not pool-managed unless recycled later.
            ValueRange v = new ValueRange(0, 0);
            v.readFromParcel(in);
            return v;
        }

        @Override
        public ValueRange[] newArray(int size) {
            return new ValueRange[size];
        }
    };
}
