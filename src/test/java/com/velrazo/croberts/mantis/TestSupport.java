package com.velrazo.croberts.mantis;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import androidx.core.content.FileProvider;
import com.google.android.gms.common.wrappers.Wrappers;
import app.core.DataController;
import app.training.CourseManager;
import app.training.Drill;
import app.training.DrillSetting;
import app.training.SessionFilter;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared by the tests: a fresh app state for each test (the app's singletons live in static fields). */
public final class TestSupport {
  /**
   * Filled once by scanning the class files and reused by every later reset, so the scan cost is
   * paid only once.
   */
  private static List<Field> singletons;

  private TestSupport() {}

  /**
   * Clears every singleton of the app's own classes (a static field holding an instance of its own
   * class) and the static caches listed below, gives the device Bluetooth LE, and sets the app
   * context the way the activities set it.
   */
  public static void reset() {
    // This must run before the DataController line below: setting the context first would put it
    // on an instance this loop then drops.
    for (Field field : singletons()) {
      try {
        // The target is null because every collected field is static. collect already made each
        // field accessible, so an access failure here is a broken setup.
        field.set(null, null);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    // static caches that are not singletons: the drill catalogue, per-drill settings, course progress,
    // the history's one-drill filter and the file provider's roots (each test has its own files dir)
    try {
      // These caches are set to null, while the file provider's roots map further down is emptied
      // in place. A missing field name fails the test with an AssertionError.
      clear(Drill.class, "drillCache");
      clear(DrillSetting.class, "settingsCache");
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
      // Play services read the manifest's gms.version once per process, through a package manager
      // wrapper made from the first context that they meet: each test is a new process with its own app
      Field wrappers = Wrappers.class.getDeclaredField("zza");
      wrappers.setAccessible(true);
      Field wrapper = Wrappers.class.getDeclaredField("zzb");
      wrapper.setAccessible(true);
      wrapper.set(wrappers.get(null), null);
      Field read = Class.forName("com.google.android.gms.common.internal.zzah").getDeclaredField("zzb");
      read.setAccessible(true);
      read.set(null, false);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    CourseManager.clearProgress();
    SessionFilter.singleDrillId = -1;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    DataController.getInstance().context = RuntimeEnvironment.getApplication();
    // the app's sounds load as short clips (the shadow media player knows no file by itself)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
  }

  /**
   * Sets a private static field to null. A field that does not exist throws NoSuchFieldException,
   * which reset turns into an AssertionError.
   */
  private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }

  /**
   * The scan runs on the first call only; synchronized so two callers cannot both build the list.
   */
  private static synchronized List<Field> singletons() {
    if (singletons != null) return singletons;
    singletons = new ArrayList<>();
    try {
      // Finds the compiled classes directory from a known class file. A null resource throws
      // NullPointerException, and a resource inside a jar makes new File(URI) throw
      // IllegalArgumentException.
      File file = new File(ClassLoader.getSystemResource("app/core/DataController.class").toURI());
      // Three levels up: DataController.class, then core, then app, then the root.
      File root = file.getParentFile().getParentFile().getParentFile();
      collect(root, root, singletons);
    } catch (URISyntaxException e) {
      throw new AssertionError(e);
    }
    return singletons;
  }

  private static void collect(File root, File dir, List<Field> out) {
    File[] files = dir.listFiles();
    // listFiles gives null for an unreadable entry or a non-directory; that entry is skipped.
    if (files == null) return;
    for (File f : files) {
      if (f.isDirectory()) {
        collect(root, f, out);
        continue;
      }
      String rel = root.toPath().relativize(f.toPath()).toString();
      if (!rel.endsWith(".class") || !isAppClass(rel)) continue;
      // Drops ".class" (6 chars), so "app/core/DataController.class" becomes
      // "app.core.DataController". Nested classes keep their '$', which forName accepts.
      String name = rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.');
      try {
        // initialize is false, so the scan runs no static initializer and creates no singleton by
        // itself.
        Class<?> cls = Class.forName(name, false, TestSupport.class.getClassLoader());
        for (Field field : cls.getDeclaredFields()) {
          int m = field.getModifiers();
          // The field must be typed exactly as its own class. A field of a supertype or interface
          // type is not matched, and final fields are skipped because they cannot be set to null.
          if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == cls) {
            field.setAccessible(true);
            out.add(field);
          }
        }
      } catch (Throwable ignored) {
        // a class that can't load has no singleton to clear
      }
    }
  }

  /** The app's own packages: classes of the unpacked libraries also sit in target/classes. */
  private static boolean isAppClass(String rel) {
    // The app's own package, minus the generated R class and its nested R$ classes.
    if (rel.startsWith("com/velrazo/")) return !rel.contains("/R$") && !rel.endsWith("/R.class");
    // These prefixes are library packages; every other path, such as app/ or training/, counts as
    // app code.
    if (rel.startsWith("com/") || rel.startsWith("androidx/") || rel.startsWith("android/")
        || rel.startsWith("org/") || rel.startsWith("kotlin") || rel.startsWith("okhttp3/")
        || rel.startsWith("okio/") || rel.startsWith("de/") || rel.startsWith("bolts/")
        || rel.startsWith("javax/") || rel.startsWith("META-INF")) {
      return false;
    }
    return true;
  }
}
