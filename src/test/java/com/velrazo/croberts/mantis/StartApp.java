package com.velrazo.croberts.mantis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Android's part of starting the app, under Robolectric, and no more.
 * A device with Bluetooth LE and an adapter; LauncherActivity launched as the launcher would launch it;
 * each activity that a screen starts is launched in turn with the intent it was given, and when the top
 * activity finishes, the one below it is resumed. -Dstart.clicks=id,id taps those views of the top screen,
 * in turn, once nothing else starts. For each screen a PNG and its visible text go to target/start/.
 * Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  private static final File OUT = new File("target/start");
  private static final int MAX_SCREENS = 12;

  @Test
  public void start() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    OUT.mkdirs();
    // the backend stand-in on this machine, as the app's server
    BackendServer server = BackendServer.start();
    System.setProperty("mantis.api.url", server.url());
    System.setProperty("mantis.api.sync", "true");
    Intent launch = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(),
            "com.velrazo.croberts.mantis.activities.LauncherActivity")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Deque<String> clicks = new ArrayDeque<>();
    for (String id : System.getProperty("start.clicks", "").split(",")) {
      if (!id.isBlank()) clicks.add(id.trim());
    }
    Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    Deque<Intent> next = new ArrayDeque<>();
    next.add(launch);
    int screen = 0;
    while (screen < MAX_SCREENS) {
      if (!next.isEmpty()) {
        Intent intent = next.poll();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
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
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View view = id == 0 ? null : top.findViewById(id);
        if (view == null) throw new AssertionError("no view " + idName + " on " + top.getLocalClassName());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        write(top, screen++ + "-" + top.getClass().getSimpleName() + "-" + idName);
      } else {
        break;
      }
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
          stack.peek().restart().start().resume();
          shadowOf(Looper.getMainLooper()).idle();
          Intent started;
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
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    StringBuilder text = new StringBuilder();
    collectText(root, text);
    Files.write(new File(OUT, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void collectText(View view, StringBuilder text) {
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
