package app.util;

/**
 * A list row that can be swiped away. ready is true while the row is shown normally and false
 * while its removal is pending; destroyAction is what runs when the removal goes through.
 */
public abstract class SwipeAction {
    /**
     * Set false by scheduleDestroy and true again by cancelSwipe.
     */
    public boolean ready = true;
    public Runnable destroyAction = null;
}
