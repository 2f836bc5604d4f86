package com.velrazo.croberts.mantis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): Android's part of starting the app, under Robolectric, and no more.
 * A device with Bluetooth LE and an adapter; LauncherActivity launched as the launcher would launch it;
 * each activity that a screen starts is launched in turn with the intent it was given, and when the top
 * activity finishes, the one below it is resumed. -Dstart.clicks=id,id taps those views of the top screen,
 * in turn, once nothing else starts (id#n: the n-th item of that list), each tap followed by 3 s of the
 * device's time. The sensor stand-in is powered and advertising (-Dstart.sensor, X10 when not given).
 * For each screen a PNG and its visible text go to target/start/.
 * Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  private static final File OUT = new File("target/start");
  private static final int MAX_SCREENS = 12;
  private static final int TAP_SECONDS = 3;

  @Test
  public void start() throws Exception {
    // Bluetooth LE must be reported before any screen checks for it.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    OUT.mkdirs();
    // the backend stand-in on this machine, as the app's server
    BackendServer server = BackendServer.start();
    // The server URL is set before the launcher starts, so the first calls already go to it.
    System.setProperty("mantis.api.url", server.url());
    System.setProperty("mantis.api.sync", "true");
    // the app's sounds play as short clips (Robolectric's MediaPlayer knows no media by itself)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    // the sensor stand-in, powered and advertising, its model from -Dstart.sensor
    MantisSensor.install(System.getProperty("start.sensor", "X10"));
    Intent launch = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(),
            "com.velrazo.croberts.mantis.activities.LauncherActivity")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Deque<String> clicks = new ArrayDeque<>();
    // Splitting an empty property gives one empty string, which isBlank skips.
    for (String id : System.getProperty("start.clicks", "").split(",")) {
      if (!id.isBlank()) clicks.add(id.trim());
    }
    Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    Deque<Intent> next = new ArrayDeque<>();
    next.add(launch);
    int screen = 0;
    // At most 12 steps, each writing one screen; the loop also ends when nothing is left to start
    // or tap.
    while (screen < MAX_SCREENS) {
      // Queued activities start before any tap, so taps reach a screen only once nothing else is
      // starting.
      if (!next.isEmpty()) {
        Intent intent = next.poll();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        // The order follows Android: the one below pauses, the new one resumes, then the one below
        // stops. A finishing one is left to the pop loop.
        if (below != null && !below.get().isFinishing()) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (below != null && !below.get().isFinishing()) below.stop();
        stack.push(controller);
        write(controller.get(), screen++ + "-" + cls.getSimpleName());
      } else if (!clicks.isEmpty() && !stack.isEmpty()) {
        // a tap of the user's, named on the command line
        String idName = clicks.poll();
        Activity top = stack.peek().get();
        String[] idItem = idName.split("#");
        int id = top.getResources().getIdentifier(idItem[0], "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, then the top activity; id 0 means the name is not a
        // resource, which fails below.
        View view = id == 0 ? null : dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && id != 0) view = top.findViewById(id);
        // "#n" takes the n-th child, so the view must be a ViewGroup or the cast throws.
        if (view != null && idItem.length > 1) view = ((ViewGroup) view).getChildAt(Integer.parseInt(idItem[1]));
        if (view == null) throw new AssertionError("no view " + idName + " on " + top.getLocalClassName());
        view.performClick();
        // Device time moves on 3 s, and delayed tasks within it run.
        ShadowLooper.idleMainLooper(TAP_SECONDS, TimeUnit.SECONDS);
        write(top, screen++ + "-" + top.getClass().getSimpleName() + "-" + idName);
      } else {
        break;
      }
      // Intents started by any activity in the stack are queued, not only the top one's; those
      // without a component are dropped.
      for (ActivityController<? extends Activity> c : stack) {
        Intent started;
        while ((started = shadowOf(c.get()).getNextStartedActivity()) != null) {
          if (started.getComponent() != null) next.add(started);
        }
      }
      // Android resumes the activity below one that finishes, when nothing else was started
      while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
        stack.pop().pause().stop().destroy();
        System.out.println("start: finished");
        if (next.isEmpty() && !stack.isEmpty()) {
          // restart, start and resume bring a stopped activity back to the front.
          stack.peek().restart().start().resume();
          shadowOf(Looper.getMainLooper()).idle();
          Intent started;
          // Resuming may itself start another activity.
          while ((started = shadowOf(stack.peek().get()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) next.add(started);
          }
        }
      }
    }
  }

  private static void write(Activity activity, String name) throws IOException {
    System.out.println("start: " + name + (activity.isFinishing() ? " (finishing)" : ""));
    View root = activity.getWindow().getDecorView();
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && !dialog.isShowing()) dialog = null;
    // A window not laid out yet gets no PNG, but its text is still written.
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      root.draw(canvas);
      // a dialog on top (ConnectFragment's...) is drawn at the middle of the screen
      View over = dialog == null ? null : dialog.getWindow().getDecorView();
      if (over != null && over.getWidth() > 0) {
        // The dialog is centered: a 720 px wide root (360dp at xhdpi) with a 600 px dialog shifts
        // it by 60 px.
        canvas.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
        over.draw(canvas);
      }
      try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    StringBuilder text = new StringBuilder();
    collectText(root, text);
    // Dialog text follows the screen's text in the same file.
    if (dialog != null) collectText(dialog.getWindow().getDecorView(), text);
    Files.write(new File(OUT, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void collectText(View view, StringBuilder text) {
    // A view that is invisible or gone is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence s = ((TextView) view).getText();
      if (s != null && s.length() > 0) text.append(s).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
    }
  }
}
