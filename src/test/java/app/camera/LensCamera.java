package app.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera hardware (Robolectric's camera hands over an empty picture): a
 * picture taken is the JPEG of what the lens sees, a 64 x 48 frame, dark on its left half.
 */
@Implements(Camera.class)
public class LensCamera extends ShadowCamera {
  public static final int WIDTH = 64;
  public static final int HEIGHT = 48;

  @Implementation
  @Override
  protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
    if (shutter != null) shutter.onShutter();
    Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.WHITE);
    for (int x = 0; x < WIDTH / 2; x++) {
      for (int y = 0; y < HEIGHT; y++) frame.setPixel(x, y, Color.BLACK);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
    if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), null);
  }
}
