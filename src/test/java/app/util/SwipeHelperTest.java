/*
 * Checks how SwipeHelper delays the destroy action of swiped rows on the main looper. Row counts
 * how many times its destroy action runs, and that action also removes the row from the helper.
 * Robolectric's paused main looper only moves forward through idleFor, so the tests control
 * exactly when the delay expires.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeHelperTest {

    private static class Row extends SwipeAction {
        int destroyed = 0;
    }

    private SwipeHelper helper;

    @Before
    public void setUp() {
        helper = new SwipeHelper(new RecyclerView(RuntimeEnvironment.getApplication()));
    }

    private Row swipedRow() {
        final Row row = new Row();
        row.destroyAction = new Runnable() {
            @Override
            public void run() {
                row.destroyed++;
                // Removing the row from inside its own action means the helper no longer tracks it
                // once it has been destroyed.
                helper.removeSwipe(row);
            }
        };
        return row;
    }

    @Test
    public void scheduledDestroyRunsAfterItsDelay() {
        Row row = swipedRow();
        helper.scheduleDestroy(row, 5000L);
        // Scheduling a destroy clears ready, and cancelSwipe sets it back.
        assertFalse(row.ready);

        // At 4999 ms nothing has run. One more millisecond reaches the full 5000 ms delay, and the
        // destroy runs exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, row.destroyed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, row.destroyed);
    }

    @Test
    public void cancelledSwipeNeverDestroys() {
        Row row = swipedRow();
        helper.scheduleDestroy(row, 5000L);
        helper.cancelSwipe(row);
        assertTrue(row.ready);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, row.destroyed);
    }

    @Test
    public void completeSwipesRunsPendingDestroysOnce() {
        Row first = swipedRow();
        Row second = swipedRow();
        helper.scheduleDestroy(first, 5000L);
        helper.scheduleDestroy(second, 5000L);

        // completeSwipes runs both pending destroys at once. The later 10000 ms idle proves that
        // the original delayed callbacks do not run them a second time.
        helper.completeSwipes();
        assertEquals(1, first.destroyed);
        assertEquals(1, second.destroyed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, first.destroyed);
        assertEquals(1, second.destroyed);
    }
}
