/*
 * Exercises SelectPhotoActivity's two ways to a profile picture. One is a camera capture through
 * LensCamera, checked for its quarter turn, confirmed and returned as the activity result. The
 * other is a gallery grid filled from a one-row media provider once storage permission is granted.
 * setUp registers a back camera mounted at 90 degrees and grants the camera permission before the
 * activity is built, so the capture path meets no prompt. The gallery test starts without storage
 * permission and answers the request by hand.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.groups.SelectPhotoActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The profile photo: taken with the camera (turned upright) or picked from the phone's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LensCamera.class, qualifiers = "w360dp-h640dp")
public class ProfilePhotoTest {
  /**
   * Built fresh in setUp from the same intent the profile screen's change-picture action sends.
   */
  private SelectPhotoActivity photo;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline(); // backend calls take the no-connection path
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90; // the sensor lies sideways in the phone, as most do
    // Registered as camera id 0, so a lookup of the device's cameras finds one back-facing camera
    // with this orientation.
    ShadowCamera.addCameraInfo(0, back);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // the intent of ManageProfileActivity's "change picture"
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class);
    // setup() takes the activity through create, start and resume, so its first fragment is in
    // place before the tests click.
    photo = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
    idle();
  }

  @Test
  public void cameraPictureIsTurnedUprightConfirmedAndHandedBack() {
    // With LensCamera as the camera shadow, the capture delivers a 64 by 48 JPEG, dark on its left
    // half.
    photo.findViewById(R.id.button_capture).performClick();
    idle();
    assertTrue(photo.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConfirmPhotoFragment);
    Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.picture)).getDrawable()).getBitmap();
    // The 90-degree sensor orientation swaps the dimensions: width 48 and height 64 show the
    // picture was rotated, not just decoded.
    assertEquals(LensCamera.HEIGHT, shown.getWidth()); // a quarter turn
    assertEquals(LensCamera.WIDTH, shown.getHeight());

    photo.findViewById(R.id.button_submit).performClick();
    // Submit finishes the activity with RESULT_OK and leaves the picture in the static
    // selectedBitmap.
    assertTrue(photo.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
    // Bitmap does not override equals, so this checks that the very bitmap shown on the confirm
    // screen was handed back.
    assertEquals(shown, SelectPhotoActivity.selectedBitmap);
  }

  /** Stand-in for the phone's media store: one photo on the device. */
  public static class OnePhoto extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Answers every query with the same single row, whatever the URI, projection or selection, so
     * the gallery lists exactly one photo in the Camera bucket.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {
          MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
      cursor.addRow(new Object[] {"Camera", "/sdcard/DCIM/Camera/range.jpg"});
      return cursor;
    }
    /**
     * The remaining operations do nothing, since the gallery only queries.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void galleryAsksForStorageThenListsThePhotosAndBackReturnsToTheCamera() {
    // Registered under MediaStore's authority, so the gallery's media queries resolve to OnePhoto.
    Robolectric.setupContentProvider(OnePhoto.class, MediaStore.AUTHORITY);
    photo.findViewById(R.id.button_gallery).performClick();
    idle();
    // Storage was never granted, so the gallery click only records a permission request and the
    // grid stays empty.
    ShadowActivity.PermissionsRequest request = shadowOf(photo).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    RecyclerView grid = photo.findViewById(R.id.gridview);
    assertEquals(0, grid.getAdapter().getItemCount());

    // The permission is granted in the shadow first, then the result is delivered by calling the
    // callback with the recorded request code, as after the user allows it.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    photo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    idle();
    assertEquals(1, grid.getAdapter().getItemCount());
    android.view.View picked = grid.findViewHolderForAdapterPosition(0).itemView;
    picked.performClick();
    // A click marks the photo as chosen by giving its cell the selected_border background.
    assertEquals(R.drawable.selected_border, shadowOf(picked.getBackground()).getCreatedFromResId());

    photo.findViewById(R.id.button_back).performClick();
    idle();
    // Back swaps the container from the gallery to the camera fragment.
    assertTrue(photo.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
  }
}
