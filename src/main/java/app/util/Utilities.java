package app.util;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.core.DataController;
import app.scoring.Point2;
import app.training.AppSettings;
import app.training.Shot;

/**
 * Shared helpers: strings and formats, units, geometry, lists and JSON, view fades, toasts,
 * assets, mail and permissions. Calls without a Context use the context DataController holds.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    public static final DecimalFormat integerFormat = new DecimalFormat("0");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * 0.# drops a zero decimal: 9.0 prints "9" and 9.26 prints "9.3". The decimal separator
     * follows the default locale.
     */
    public static final DecimalFormat scoreFormat = new DecimalFormat("0.#");

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("M/d/yy", Locale.getDefault());
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * The Locale.US formats keep digits and month names fixed for stored and parsed texts; the
     * formats above follow the user's locale for display.
     */
    public static final SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /** The stamp of the server's and the database's date texts, e.g. "2020-03-14 15:09:26". */
    public static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static Context context() {
        return DataController.getInstance().context;
    }

    // ----- strings -----

    /**
     * The string for the id, or "" when there is no context yet or no such string.
     */
    public static String getStringSafe(int stringId) {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            return context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            DebugLog.logError(TAG, "No string " + stringId, e);
            return "";
        }
    }

    public static String getString(int stringId) {
        return context().getString(stringId);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Case follows the default locale. Null and "" come back as given.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * SQL where clauses joined with AND, each in brackets so a clause with OR keeps its meaning;
     * "" for none.
     */
    public static String joinWithAnd(ArrayList<String> clauses) {
        StringBuilder sb = new StringBuilder();
        for (String clause : clauses) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // Example: "a=1" and "b=2 OR c=3" give "(a=1) AND (b=2 OR c=3)".
            sb.append('(').append(clause).append(')');
        }
        return sb.toString();
    }

    /**
     * Unsigned bytes joined with dots, e.g. an IP address or net mask "192.168.4.1".
     */
    public static String bytesToDottedString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Java bytes are signed; the mask turns (byte) 192, stored as -64, back into 192.
            sb.append(bytes[i] & 0xFF);
        }
        return sb.toString();
    }

    /**
     * The UTF-8 bytes of the text as hex digits, two a byte (the session log's row format).
     */
    public static String encodeHexString(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Lowercase, two digits a byte: "é" is UTF-8 c3 a9 and is written "c3a9".
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The text of a row written by encodeHexString; a row that is not hex comes back unchanged.
     */
    public static String decodeHexString(String hex) {
        String digits = hex.trim();
        // An odd length or a non-hex digit returns the untrimmed input. Upper- and lowercase
        // digits both decode.
        if (digits.length() % 2 != 0) {
            return hex;
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return hex;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Pistol, Rifle, Archery or Shotgun, for the build and the chosen gun type.
     */
    public static String getWeaponTypeName() {
        // Archery is checked first, so a build flagged for both reports Archery. The rifle setting
        // counts only when neither flag is set.
        if (BuildFlags.isArchery()) {
            return "Archery";
        }
        if (BuildFlags.isShotgun()) {
            return "Shotgun";
        }
        return AppSettings.getInstance().isRifle() ? "Rifle" : "Pistol";
    }

    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    // ----- numbers and units -----

    public static float roundToOneDecimal(float value) {
        // Math.round rounds halves up: 0.25 gives 0.3 and -0.25 gives -0.2.
        return Math.round(value * 10f) / 10f;
    }

    public static float roundToTwoDecimals(float value) {
        return Math.round(value * 100f) / 100f;
    }

    private static float density() {
        // These are the system display metrics, not the app context's. At density 2.75,
        // dpToPxInt(10) is 28 and pxToDp(100) is 36.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * density();
    }

    public static int dpToPxInt(float dp) {
        return Math.round(dp * density());
    }

    public static int pxToDp(int px) {
        return Math.round(px / density());
    }

    // ----- geometry -----

    public static float pointDistance(Point2 a, Point2 b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    public static double coordinateDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Direction from a to b in degrees, 0 to 360: 0 along +x, 90 along +y.
     */
    public static double bearingDegrees(Point2 a, Point2 b) {
        double angle = Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
        if (angle < 0) {
            // atan2 gives -180 to 180, so a point straight along -y reads -90 and becomes 270.
            // Equal points give 0.
            angle += 360;
        }
        return angle;
    }

    /**
     * Distance from p to the segment from a to b (to the nearer end when p lies beyond one).
     */
    public static double distanceToSegment(Point2 p, Point2 a, Point2 b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        // A zero-length segment would divide by zero below, so it is measured as the point a.
        if (lengthSquared == 0) {
            return Math.hypot(p.x - a.x, p.y - a.y);
        }
        double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        // Clamping t to 0..1 moves a projection past either end onto that end. With a (0,0) and b
        // (10,0), p (4,3) gives 3 and p (15,3) gives hypot(5,3), about 5.83.
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /**
     * Tilt in degrees, -180 to 180, of an axis reading against the reference axis reading.
     */
    public static float angleDegrees(float axis, float reference) {
        // Example: axis 1 and reference 1 give 45; reference 0 with a positive axis gives 90.
        return (float) Math.toDegrees(Math.atan2(axis, reference));
    }

    /**
     * The heading tilt; measured like angleDegrees, with no further offset known for the sensor.
     */
    public static float angleDegreesWithOffset(float axis, float reference) {
        return angleDegrees(axis, reference);
    }

    // ----- lists and JSON -----

    /**
     * Mean of list[start] up to, not including, list[end].
     */
    public static float averageRange(ArrayList<? extends Number> list, int start, int end) {
        float sum = 0f;
        for (int i = start; i < end; i++) {
            sum += list.get(i).floatValue();
        }
        // end is exclusive. start equal to end gives NaN (0f / 0), and indices outside the list
        // throw.
        return sum / (end - start);
    }

    public static float averageFloats(ArrayList<? extends Number> list) {
        float sum = 0f;
        for (Number value : list) {
            sum += value.floatValue();
        }
        // An empty list gives NaN.
        return sum / list.size();
    }

    public static ArrayList copyList(ArrayList list) {
        return new ArrayList(list);
    }

    /**
     * The array's numbers as floats; null for no array.
     */
    public static ArrayList<Float> jsonToFloatList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Float> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optDouble gives NaN for an entry that is neither a number nor a numeric string.
            list.add((float) array.optDouble(i));
        }
        return list;
    }

    public static JSONObject parseJsonObject(String text) {
        if (text == null) {
            return null;
        }
        // Malformed text gives null rather than an exception, the same as no text.
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray parseJsonArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Cuts the later shot's samples so that they start at the earlier shot, which is where the
     * later shot's trace joins the earlier one. shotCount is the running sample count at each
     * shot.
     */
    public static void truncateShots(Shot previous, Shot current) {
        if (previous == null) {
            return;
        }
        // Example: shotIndex 120 with shotCount 500 now and 430 before gives 120 - 70 = 50. Zero
        // or less leaves the shot whole.
        int index = current.shotIndex - (current.shotCount - previous.shotCount);
        if (index > 0) {
            current.truncate(index);
        }
    }

    // ----- dates -----

    /**
     * Sets the calendar to midnight at the start of its day and returns it.
     */
    public static Calendar clearTimeOfDay(Calendar calendar) {
        // HOUR_OF_DAY, not HOUR, so an afternoon time also goes to midnight. The calendar passed
        // in is changed.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The first week of April.
     */
    public static boolean isEarlyApril() {
        Calendar now = Calendar.getInstance();
        // Counts days 1 to 7 of April in the device's time zone.
        return now.get(Calendar.MONTH) == Calendar.APRIL && now.get(Calendar.DAY_OF_MONTH) <= 7;
    }

    public static void saveCurrentTime(String key) {
        PrefsStore.putLong2(key, System.currentTimeMillis());
    }

    /**
     * True when the time saved under the key is more than the given minutes ago, or none is saved.
     */
    public static boolean isOlderThan(String key, int minutes) {
        long saved = PrefsStore.getLong(key, 0);
        // With no saved time the key reads as 0, so the elapsed time is the whole current epoch
        // time and the answer is true. The long factors keep a large minutes value from
        // overflowing int; 30 minutes is 1,800,000 ms.
        return System.currentTimeMillis() - saved > minutes * 60L * 1000L;
    }

    // ----- views -----

    public static void showToast(String text) {
        Context context = context();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showSimulatorWarning(Activity activity) {
        Toast.makeText(activity, "The simulator is running: shots come from the simulator, not the sensor.", Toast.LENGTH_LONG).show();
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void fadeIn(View view) {
        // Alpha goes to 0 before the view becomes visible, so it does not flash at full opacity.
        // animate() starts by itself.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300);
    }

    /**
     * Fades the view out, then hides it with its alpha restored, so showing it again is enough.
     */
    public static void fadeOut(final View view) {
        // withEndAction runs only when the fade ends normally. A fadeIn started meanwhile cancels
        // it, so the view stays shown.
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }

    /**
     * Pulses the view's alpha between the two values until its animation is cancelled.
     */
    public static void pulseView(View view, float fromAlpha, float toAlpha) {
        // This is a view animation, so the view's own alpha property is not changed, and
        // clearAnimation() stops the pulse. Each half takes 600 ms.
        AlphaAnimation pulse = new AlphaAnimation(fromAlpha, toAlpha);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.startAnimation(pulse);
    }

    /**
     * Pulses the view's background colour between the two colours until the animator is ended.
     */
    public static ValueAnimator animateBackgroundColor(final View view, int fromColor, int toColor) {
        // ArgbEvaluator blends each colour channel. The animator repeats forever and holds the
        // view, so the caller must keep it and end it.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(800);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        return animator;
    }

    public static ValueAnimator animateBackground(View view, int fromColor, int toColor) {
        return animateBackgroundColor(view, fromColor, toColor);
    }

    public static Bitmap loadVectorAsBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size report -1; keeping at least 1 pixel stops createBitmap
        // from rejecting the size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ----- assets -----

    public static String readAssetText(String name) throws IOException {
        InputStream in = context().getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // 8192-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The asset's JSON array; an empty array when it cannot be read.
     */
    public static JSONArray readJsonAsset(String name) {
        try {
            return new JSONArray(readAssetText(name));
        } catch (IOException | JSONException e) {
            DebugLog.logError(TAG, "Cannot read asset " + name, e);
            // A missing or broken asset reads the same as an empty one.
            return new JSONArray();
        }
    }

    // ----- mail and storage -----

    /**
     * Writing the attachment to shared storage needs the storage permission before Android 10.
     */
    public static boolean needsStoragePermission(Context context) {
        // From Android 10 (Q) on this is always false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Context context) {
        if (context instanceof Activity) {
            // 3 is the request code the result comes back with in onRequestPermissionsResult. A
            // context that is not an Activity asks for nothing.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Opens the mail chooser with the subject and the message as the attachment
     * attachmentName.txt. False when the attachment cannot be written or nothing can send it.
     */
    public static boolean sendEmail(Context context, String subject, String message, String attachmentName) {
        return share(context, subject, null, message, attachmentName);
    }

    /**
     * Opens the mail chooser for feedback: the body text, with the report as the attachment
     * attachmentName.txt.
     */
    public static void sendReport(Activity activity, String body, String report, String attachmentName) {
        share(activity, "Feedback", body, report, attachmentName);
    }

    private static boolean share(Context context, String subject, String body, String attachment, String attachmentName) {
        try {
            // Sending again with the same attachmentName overwrites the earlier file in the app's
            // private files directory.
            File file = new File(context.getFilesDir(), attachmentName + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(attachment.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the files directory. Otherwise this throws IllegalArgumentException, which is caught
            // below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving mail app read the private file through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, subject);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
            return true;
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            DebugLog.logError(TAG, "Cannot send " + attachmentName, e);
            return false;
        }
    }
}
