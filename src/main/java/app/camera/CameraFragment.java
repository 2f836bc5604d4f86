/*
 * Runs a full-screen capture flow on the legacy android.hardware.Camera API. onResume opens the
 * camera chosen by the static cameraId and onPause releases it. The preview starts only when both
 * an open camera and the SurfaceView's holder exist, so either restartCamera or surfaceCreated can
 * be the call that starts it, and each start reapplies orientation, flash, focus and picture size.
 * The buttons cycle the flash, move to the next camera id, or capture a JPEG that is decoded,
 * rotated by display and device angle, mirrored for the front camera and handed to a
 * CameraCallback. cameraId and flashMode are static, so all instances share them.
 */
package app.camera;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.util.AppPermissions;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraFragment extends Fragment {

  private String tag = "CameraFragment";

  /**
   * Static, so the chosen camera outlives this fragment instance; switchCamera cycles it through 0
   * to count - 1.
   */
  private static int cameraId;
  /**
   * Last mode shown on the flash button, also static; setupFlashModes reuses it while the camera
   * still supports it, and updateFlashIcon overwrites it.
   */
  private static String flashMode;

  private Camera camera;
  private SurfaceHolder surfaceHolder;
  private ImageView captureButton;
  private ImageView flashButton;
  private ImageView flipButton;
  private CameraCallback callback;

  /**
   * The supported modes kept from on, off and auto, in the camera's own order; toggleFlash steps
   * through this list.
   */
  private ArrayList flashModes = new ArrayList();

  /**
   * Latest device angle in degrees from the orientation listener; negative readings are skipped,
   * so it holds the last known value and starts at 0.
   */
  private int orientation = 0;

  private OrientationEventListener orientationListener;

  /**
   * Needs an open camera; the preview orientation comes from the current camera's sensor angle and
   * the display rotation.
   */
  private void configureParameters() {
    DebugLog.logInfo(tag, "setParms");
    int orientation = getCameraDisplayOrientation(cameraId);
    camera.enableShutterSound(true);
    camera.setDisplayOrientation(orientation);

    Camera.Parameters parameters = camera.getParameters();

    String flash = setupFlashModes(parameters.getSupportedFlashModes());
    if (flash != null) {
      parameters.setFlashMode(flash);
    }

    // Prefers continuous picture focus, then auto; if neither is supported the camera's default
    // focus mode stays.
    List<String> modes = parameters.getSupportedFocusModes();
    if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    // Asks for a picture larger than 640 by 640; see chooseBestPictureSize for how the size is
    // picked.
    Camera.Size pictureSize = chooseBestPictureSize(camera, 640, 640);
    parameters.setPictureSize(pictureSize.width, pictureSize.height);

    // A rejected parameter set only shows a toast; startCameraPreview still attaches the surface
    // and starts the preview afterwards.
    try {
      camera.setParameters(parameters);
    } catch (Exception e) {
      Utilities.showToast("Failed to initialize camera.");
    }
  }

  private void startPreview() {
    if (camera == null) {
      return;
    }
    // A RuntimeException from startPreview is logged rather than thrown, so a failing preview
    // leaves the fragment running.
    try {
      camera.startPreview();
    } catch (RuntimeException e) {
      DebugLog.logError(tag, "" + e, e);
    }
  }

  private void releaseCamera() {
    if (camera != null) {
      // Nulling the field lets every caller test camera == null to know whether a device is held.
      camera.release();
      camera = null;
    }
  }

  private void toggleFlash() {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    String flashMode = parameters.getFlashMode();
    // Finds the current mode in flashModes and applies the next one, wrapping from last to first:
    // with [off, auto, on], auto goes to on and on goes back to off. If the current mode is not in
    // the list nothing changes.
    for (int i = 0; i < flashModes.size(); i++) {
      if (((String) flashModes.get(i)).equals(flashMode)) {
        if (i == flashModes.size() - 1) {
          parameters.setFlashMode((String) flashModes.get(0));
          camera.setParameters(parameters);
          updateFlashIcon((String) flashModes.get(0));
        } else {
          parameters.setFlashMode((String) flashModes.get(i + 1));
          camera.setParameters(parameters);
          updateFlashIcon((String) flashModes.get(i + 1));
        }
        break;
      }
    }
  }

  private void takePhoto() {
    // With no open camera, a tap on capture requests the camera permission instead of taking a
    // picture.
    if (camera == null) {
      AppPermissions.requestPermission(getActivity(), 4, Manifest.permission.CAMERA, true);
      return;
    }

    try {
      camera.takePicture(new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
      }, null, new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

          Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          // Starts from the preview orientation; for the front camera it is turned a further 180,
          // so 90 becomes (360 + 90 + 180) % 360 = 270.
          int rotate = getCameraDisplayOrientation(cameraId);
          Camera.CameraInfo info = new Camera.CameraInfo();
          Camera.getCameraInfo(cameraId, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotate = (360 + rotate + 180) % 360;
          }

          // Snaps the device angle to the nearest multiple of 90: 100 gives 145 / 90 * 90 = 90,
          // and 350 gives 395 / 90 * 90 = 360, which the modulo below turns into no extra turn.
          int roundedOrientation = ((orientation + 45) / 90 * 90);
          // The front camera subtracts the device angle, so the sum can be negative, e.g. 270 -
          // 360 = -90; Java's % keeps the sign and postRotate takes -90 as a 90-degree turn the
          // other way.
          rotate += (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 * roundedOrientation : roundedOrientation);
          rotate = rotate % 360;

          Matrix mtx = new Matrix();
          mtx.postRotate(rotate);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Mirror image
            mtx.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
          }
          // filter true smooths the transformed pixels; the new bitmap replaces the decoded one
          // and is passed on with returned set to true.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
          if (bitmap == null) {
            DebugLog.logInfo(tag, "Bitmap is null!");
          } else {
            if (callback != null) callback.onPhotoTaken(bitmap, true);
          }
        }
      });
    } catch (Exception e) {
      DebugLog.logError(tag, "" + e, e);
    }
  }

  private void startCameraPreview() {
    // Both the camera and the surface holder must be set; whichever of onResume or surfaceCreated
    // comes second is the one that starts the preview.
    if (camera == null || surfaceHolder == null) return;
    DebugLog.logInfo(tag, "createCameraView");
    // Parameters are applied before the preview display is attached and the preview started.
    configureParameters();
    try {
      camera.setPreviewDisplay(surfaceHolder);
      startPreview();
    } catch (IOException e) {
      DebugLog.logError(tag, "" + e, e);
    }
  }

  private void switchCamera() {
    // The held camera is released first, so this fragment holds no device when the next id is
    // opened.
    releaseCamera();
    int cameraCount = Camera.getNumberOfCameras();
    // With two cameras, id 0 becomes 1 and 1 wraps to 0; an id at or beyond the last index also
    // resets to 0.
    if (cameraId >= cameraCount - 1) {
      cameraId = 0;
    } else {
      cameraId++;
    }
    restartCamera();
  }

  private Camera openCamera() {
    // Releases any held camera, then returns a newly opened one, or null when Camera.open throws;
    // the local shadows the field, which restartCamera assigns from the result.
    if (camera != null) releaseCamera();

    Camera camera = null;
    try {
      camera = Camera.open(cameraId);

    } catch (Exception e) {
      DebugLog.logError(tag, "" + e, e);
      camera = null;
    }
    return camera;
  }

  /**
   * Keeps only on, off and auto. The cycle list is rebuilt on every call. Returns the saved static
   * mode, which survives camera switches and fragment re-creation, when the camera supports it.
   */
  private String setupFlashModes(List flashModes) {
    this.flashModes.clear();
    if (flashModes == null) {
      setFlashButtonVisible(false);
      return null;
    } else {
      setFlashButtonVisible(true);
      Iterator i = flashModes.iterator();
      while (i.hasNext()) {
        String mode = (String) i.next();
        if (mode.equals(Camera.Parameters.FLASH_MODE_ON) ||
                mode.equals(Camera.Parameters.FLASH_MODE_OFF) ||
                mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
          this.flashModes.add(mode);
        }
      }

      if (!this.flashModes.contains(flashMode)) {
        // With a non-empty supported list but none of the three modes kept, no mode is set.
        flashMode = this.flashModes.isEmpty() ? null : (String) this.flashModes.get(0);
      }
      // Stores the chosen mode back into the static field and sets the matching icon; a null mode
      // leaves both unchanged.
      updateFlashIcon(flashMode);
    }
    return flashMode;
  }

  /**
   * Among sizes with height at least minHeight and width strictly above minWidth, a later one
   * replaces the kept one only when no larger in both dimensions: for 1280x720 then 960x720 at 640
   * by 640, 960x720 is kept.
   */
  private Camera.Size chooseBestPictureSize(Camera camera, int minWidth, int minHeight) {
    Camera.Parameters cameraParameters = camera.getParameters();
    List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
    Camera.Size optimalSize = null;
    Camera.Size smallestMoreThanRequested = null;
    for (Camera.Size size : sizes) {
      if (size.height >= minHeight && size.width > minWidth) {
        if (optimalSize == null || (size.width <= optimalSize.width && size.height <= optimalSize.height)) {
          optimalSize = size;
        }
      }

      // The fallback is tracked only while no size has qualified, and a later size replaces it
      // only when at least as wide and as tall, so 640x480 followed by 320x240 keeps 640x480.
      if (optimalSize == null) {
        if (smallestMoreThanRequested == null || (size.width >= smallestMoreThanRequested.width && size.height >= smallestMoreThanRequested.height)) {
          smallestMoreThanRequested = size;
        }
      }
    }
    if (optimalSize == null) optimalSize = smallestMoreThanRequested;
    return optimalSize;
  }

  /**
   * GONE takes the button out of the layout rather than leaving an empty space, which hides flash
   * on cameras with no flash modes.
   */
  public void setFlashButtonVisible(boolean visible) {
    if (visible) {
      flashButton.setVisibility(View.VISIBLE);
    } else {
      flashButton.setVisibility(View.GONE);
    }
  }

  /**
   * Combines the sensor's mounting angle with the display rotation into the clockwise degrees for
   * setDisplayOrientation; a back camera with sensor 90 gives 90 upright and (90 - 90 + 360) % 360
   * = 0 with the display turned 90.
   */
  private int getCameraDisplayOrientation(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    WindowManager windowManager = getActivity().getWindowManager();
    int rotation = windowManager.getDefaultDisplay().getRotation();
    int degrees = 0;
    // Any other rotation value leaves degrees at 0.
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    int result;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Front-facing sensor orientation and display rotation add up, e.g. sensor 270 with display
      // 90 gives 0, and (360 - 0) % 360 then returns 0.
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360; // compensate the mirror
    } else {
      result = (info.orientation - degrees + 360) % 360;
    }
    return result;
  }

  public void setCameraCallback(CameraCallback callback) {
    this.callback = callback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_camera, container, false);
    flashButton = (ImageView) view.findViewById(R.id.button_flash);
    flipButton = (ImageView) view.findViewById(R.id.button_flip);
    captureButton = (ImageView) view.findViewById(R.id.button_capture);
    captureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        takePhoto();
      }
    });

    flashButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleFlash();
      }
    });

    flipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchCamera();
      }
    });

    view.findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) callback.onGalleryRequested();
      }
    });

    view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) callback.close();
      }
    });

    SurfaceView cameraView = (SurfaceView) view.findViewById(R.id.camera);
    SurfaceHolder holder = cameraView.getHolder();
    // Only surfaceCreated acts, storing the holder and trying to start the preview; size changes
    // and destruction are just logged, and the stored holder is kept.
    holder.addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.logInfo(tag, "surfaceCreated");
        surfaceHolder = holder;
        startCameraPreview();
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.logInfo(tag, "surfaceChanged");
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.logInfo(tag, "surfaceDestroyed");
      }
    });

    // Negative readings such as ORIENTATION_UNKNOWN are skipped, so orientation keeps the last
    // real angle.
    orientationListener = new OrientationEventListener(requireContext(), SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int angle) {
        if (angle >= 0) orientation = angle;
      }
    };
    // Without a usable sensor the listener stays disabled and orientation stays at 0, so captures
    // use the display rotation alone.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    }

    // set appropriate viewfinder size
    final FrameLayout centerLayout = (FrameLayout) view.findViewById(R.id.center);
    ViewTreeObserver vto = centerLayout.getViewTreeObserver();
    if (vto.isAlive()) {
      vto.addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  // Removed on the first callback because setLayoutParams below triggers another
                  // layout pass, which would otherwise rerun this listener.
                  centerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  int width = centerLayout.getWidth();
                  // Makes the viewfinder square: both sides are set to the layout's measured width
                  // less 20dp.
                  width -= Utilities.dpToPxInt(20);

                  RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
                  param.width = width;
                  param.height = width;
                  centerLayout.setLayoutParams(param);
                }
              });
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    // Stops sensor callbacks once the view is gone; the camera itself is released separately in
    // onPause.
    if (orientationListener != null) orientationListener.disable();
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    DebugLog.logInfo(tag, "onPause");
    // Releasing on pause frees the device while the fragment is not in the foreground; onResume
    // reopens it through restartCamera.
    releaseCamera();
  }

  @Override
  public void onResume() {
    super.onResume();
    DebugLog.logInfo(tag, "onResume");
    restartCamera();
  }

  /**
   * Opens the camera for the current cameraId; on failure it requests the camera permission, with
   * false as the last argument unlike the capture path, and leaves camera null.
   */
  public void restartCamera() {
    camera = openCamera();
    if (camera == null) { // no camera
      AppPermissions.requestPermission(getActivity(), 4, Manifest.permission.CAMERA, false);
      DebugLog.logInfo(tag, "Camera is not available");
    } else {
      startCameraPreview();
    }
  }

  /**
   * An unknown mode still updates the stored mode but keeps the current icon.
   */
  public void updateFlashIcon(String flashMode) {
    if (flashMode == null) return;
    this.flashMode = flashMode;
    if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
      flashButton.setImageResource(R.drawable.ic_flash_auto_white_24dp);
    } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
      flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
    } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
      flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
    }
  }

  /**
   * Implemented by the host: onPhotoTaken gets the processed bitmap and the gallery and back
   * buttons call the other two; calls are skipped while no callback is set.
   */
  public interface CameraCallback {
    void onPhotoTaken(Bitmap image, boolean returned);

    void onGalleryRequested();

    void close();
  }
}
