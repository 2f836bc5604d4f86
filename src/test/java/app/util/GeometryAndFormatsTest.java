/*
 * Checks the static helpers in Utilities. These cover distances and bearings between points,
 * number and date formatting, string, list and JSON helpers, and the saved-time and
 * string-resource helpers. setUp attaches a fresh DataController holding the test application as
 * its context, which is where the string helper reads its context from. tearDown drops that
 * controller, so the null context set in the last test does not carry over.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.DataController;
import app.scoring.Point2;

@RunWith(RobolectricTestRunner.class)
public class GeometryAndFormatsTest {

    @Before
    public void setUp() {
        AppContext.attach();
    }

    @After
    public void tearDown() {
        AppContext.reset();
    }

    @Test
    public void distancesAndBearings() {
        Point2 origin = new Point2(0f, 0f);
        assertEquals(5.0, Utilities.pointDistance(origin, new Point2(3f, 4f)), 1e-6);
        // From (1,1) to (4,5) the differences are 3 and 4, so the distance is 5.
        assertEquals(5.0, Utilities.coordinateDistance(1f, 1f, 4f, 5f), 1e-6);

        // Bearings are measured counter-clockwise from the positive x axis in the range 0 to 360,
        // so a point straight below the origin is at 270 rather than -90.
        assertEquals(0.0, Utilities.bearingDegrees(origin, new Point2(1f, 0f)), 1e-6);
        assertEquals(90.0, Utilities.bearingDegrees(origin, new Point2(0f, 1f)), 1e-6);
        assertEquals(180.0, Utilities.bearingDegrees(origin, new Point2(-1f, 0f)), 1e-6);
        assertEquals(270.0, Utilities.bearingDegrees(origin, new Point2(0f, -1f)), 1e-6);

        Point2 a = new Point2(0f, 0f);
        Point2 b = new Point2(10f, 0f);
        // A point beside the segment is measured perpendicular to it (2). A point past an end is
        // measured to the nearest endpoint: (13,4) to (10,0) is 5. A zero-length segment falls
        // back to the point distance.
        assertEquals(2.0, Utilities.distanceToSegment(new Point2(5f, 2f), a, b), 1e-6);
        assertEquals(5.0, Utilities.distanceToSegment(new Point2(13f, 4f), a, b), 1e-6);
        assertEquals(5.0, Utilities.distanceToSegment(new Point2(3f, 4f), a, a), 1e-6);

        // Unlike the bearings, these angles are signed; the results match atan2 with the first
        // argument as y.
        assertEquals(45f, Utilities.angleDegrees(1f, 1f), 1e-4f);
        assertEquals(-90f, Utilities.angleDegrees(-1f, 0f), 1e-4f);
    }

    @Test
    public void numberAndDateFormats() throws Exception {
        assertEquals("3.1", Utilities.oneDecimalFormat.format(3.14159));
        assertEquals("3.14", Utilities.twoDecimalFormat.format(3.14159));
        // integerFormat rounds 41.6 up to 42 instead of truncating it. The rounding helpers
        // likewise take 2.26 to 2.3 and 2.2651 to 2.27.
        assertEquals("42", Utilities.integerFormat.format(41.6));
        assertEquals(2.3f, Utilities.roundToOneDecimal(2.26f), 1e-6f);
        assertEquals(2.27f, Utilities.roundToTwoDecimals(2.2651f), 1e-6f);

        Calendar stamp = Calendar.getInstance();
        // fileStampFormat parses a year-month-day hour:minute:second stamp, so the day and hour
        // read back as written.
        stamp.setTime(Utilities.fileStampFormat.parse("2020-03-14 15:09:26"));
        assertEquals(14, stamp.get(Calendar.DAY_OF_MONTH));
        assertEquals(15, stamp.get(Calendar.HOUR_OF_DAY));

        // clearTimeOfDay keeps the day and sets the hour and minute to zero.
        Calendar midnight = Utilities.clearTimeOfDay(stamp);
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, midnight.get(Calendar.MINUTE));
        assertEquals(14, midnight.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void stringsListsAndJson() throws Exception {
        // Each clause is wrapped in parentheses before the clauses are joined with AND, so an OR
        // inside one clause keeps its grouping. An empty list gives an empty string.
        assertEquals("(a = 1) AND (b = 2 OR b = 3)",
                Utilities.joinWithAnd(new ArrayList<>(Arrays.asList("a = 1", "b = 2 OR b = 3"))));
        assertEquals("", Utilities.joinWithAnd(new ArrayList<String>()));
        // Each byte is printed as unsigned, so (byte) 192 prints as 192, not -64.
        assertEquals("192.168.4.255", Utilities.bytesToDottedString(new byte[] {(byte) 192, (byte) 168, 4, (byte) 255}));
        assertEquals("Left", Utilities.capitalize("left"));

        String row = "12, 34, -5";
        // Encoding and then decoding returns the original row, and a string that is not hex comes
        // back unchanged.
        assertEquals(row, Utilities.decodeHexString(Utilities.encodeHexString(row)));
        assertEquals("not hex", Utilities.decodeHexString("not hex"));

        ArrayList<Float> samples = new ArrayList<>(Arrays.asList(1f, 2f, 3f, 4f, 5f));
        assertEquals(3f, Utilities.averageFloats(samples), 1e-6f);
        // averageRange over indices 1 to 3 gives 2.5, the mean of 2 and 3, so the end index is
        // exclusive.
        assertEquals(2.5f, Utilities.averageRange(samples, 1, 3), 1e-6f);

        assertEquals(Arrays.asList(1.5f, 2f), Utilities.jsonToFloatList(new JSONArray("[1.5, 2]")));
        // Null input and malformed JSON give null instead of throwing.
        assertNull(Utilities.jsonToFloatList(null));
        assertNull(Utilities.parseJsonObject("{oops"));
        assertEquals(2, Utilities.parseJsonArray("[1,2]").length());

        assertTrue(Utilities.isValidEmail("shooter@example.com"));
        assertFalse(Utilities.isValidEmail("shooter"));
    }

    @Test
    public void savedTimesAndStringsWithoutAContext() {
        // A key with no saved time counts as older than 180; once saveCurrentTime has stored the
        // current time, it no longer does.
        assertTrue(Utilities.isOlderThan("SHIMMER", 180));
        Utilities.saveCurrentTime("SHIMMER");
        assertFalse(Utilities.isOlderThan("SHIMMER", 180));

        // With no context, getStringSafe returns an empty string instead of failing.
        DataController.getInstance().context = null;
        assertEquals("", Utilities.getStringSafe(android.R.string.ok));
    }
}
