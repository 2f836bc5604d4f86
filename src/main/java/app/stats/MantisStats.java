package app.stats;

/**
 * What a connected sensor reports about itself: A = firmware revision, B = hardware revision,
 * C = serial number, D = product name. Each MantisDevice holds its own.
 */
public class MantisStats {

    private int a = 0;
    private int b = 0;
    /**
     * Strings start empty rather than null until the device reports them.
     */
    private String c = "";
    private String d = "";

    public MantisStats() {
    }

    /** Nothing is shared between devices: each device starts with a fresh MantisStats. */
    public static void reset() {
    }

    public void setA(int a) {
        this.a = a;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getA() {
        return a;
    }

    public int getB() {
        return b;
    }

    /**
     * The serial is field C.
     */
    public String getSerial() {
        return c;
    }
}
