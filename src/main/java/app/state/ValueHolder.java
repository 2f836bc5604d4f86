package app.state;

/**
 * Marks a plain holder of goal progress values (counts, hits, averages).
 */
public interface ValueHolder {
}
