/*
 * Hosts the camera, gallery and confirm fragments in one container and hands a chosen photo back
 * to the caller. It starts on the camera, and callbacks from the fragments swap the other screens
 * in. Back from the gallery or confirm screen returns to the camera instead of leaving. Each
 * switch reuses the fragment already in the container when its type matches, otherwise replaces
 * it, and then registers this activity as its listener. The chosen bitmap is kept in the static
 * selectedBitmap, which the caller reads after RESULT_OK.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.camera.CameraFragment;
import app.camera.ConfirmPhotoFragment;
import app.camera.PhotoGalleryFragment;

import app.util.DebugLog;

/**
 * Select a photo with the camera or from the gallery
 */

public class SelectPhotoActivity extends BaseActivity implements CameraFragment.CameraCallback, PhotoGalleryFragment.PhotoSelectionListener, ConfirmPhotoFragment.ConfirmPhotoListener {
    /**
     * Shared with the launching activity instead of going in the result intent;
     * ManageProfileActivity reads it and clears it in onActivityResult.
     */
    public static Bitmap selectedBitmap;
    private String logTag = SelectPhotoActivity.class.getSimpleName();
    /**
     * True while the camera is shown and false after a switch to the gallery; isRetakeEnabled
     * reports it to the confirm screen.
     */
    private boolean cameraMode = true;


    @Override
    public boolean isRetakeEnabled() {
        return cameraMode;
    }

    @Override
    public void submitPhoto() {
        // The intent is empty because the photo travels through selectedBitmap.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Bitmap getPhotoBitmap() {
        return selectedBitmap;
    }

    @Override
    public void onGalleryRequested() {
        cameraMode = false;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment == null || !(currentFragment instanceof PhotoGalleryFragment)) {
            currentFragment = new PhotoGalleryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        }

        ((PhotoGalleryFragment) currentFragment).setPhotoSelectionListener(this);
    }

    @Override
    public void onPhotoTaken(final Bitmap bitmap, boolean enableConfirm) {
        // Stored first so that both paths below can reach the bitmap, either the immediate submit
        // or the confirm screen through getPhotoBitmap.
        selectedBitmap = bitmap;
        // With confirmation off, the photo is returned at once without the confirm screen.
        if (!enableConfirm) {
            submitPhoto();
            return;
        }
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment == null || !(currentFragment instanceof ConfirmPhotoFragment)) {
            currentFragment = new ConfirmPhotoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        }
        ConfirmPhotoFragment confirmPhotoFragment = (ConfirmPhotoFragment) currentFragment;
        confirmPhotoFragment.setCollectFragment(this);
    }

    @Override
    public void close() {
        // Cleared before going back so the caller gets no picture; from the gallery or confirm
        // screen, onBackPressed returns to the camera instead of finishing.
        selectedBitmap = null;
        onBackPressed();
    }

    @Override
    public void retakePhoto() {
        cameraMode = true;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment == null || !(currentFragment instanceof CameraFragment)) {
            currentFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        }
        CameraFragment cameraFragment = (CameraFragment) currentFragment;
        cameraFragment.setCameraCallback(SelectPhotoActivity.this);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only from the camera does back leave the activity, and then without RESULT_OK, so the
        // caller treats it as a cancel.
        if (currentFragment != null && (currentFragment instanceof PhotoGalleryFragment || currentFragment instanceof ConfirmPhotoFragment)) {
            retakePhoto();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_select_photo);
        // The camera is the starting screen.
        retakePhoto();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // camera permission
            case 4: {
                // On a grant the camera restarts only if it is still the shown fragment; a denial
                // is only logged and the screen stays as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (currentFragment != null && currentFragment instanceof CameraFragment) {
                        ((CameraFragment) currentFragment).restartCamera();
                    }
                } else {
                    DebugLog.logInfo(logTag, "Camera was denied");
                }
                break;
            }
            // file storage permission
            case 5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (currentFragment != null && currentFragment instanceof PhotoGalleryFragment) {
                        ((PhotoGalleryFragment) currentFragment).loadPhotos();
                    }
                } else {
                    // Without storage access the gallery cannot load photos, so the screen falls
                    // back to the camera.
                    retakePhoto();
                    DebugLog.logInfo(logTag, "Files was denied");
                }
                break;
            }
        }
    }
}
