/*
 * Shows the listener's photo for confirmation and hands the user's choice back to a
 * ConfirmPhotoListener. The listener must be set through setCollectFragment before
 * onActivityCreated for the picture to appear; without one, both buttons do nothing. Retake calls
 * retakePhoto when the listener allows retakes and otherwise opens the gallery through
 * onGalleryRequested, while submit calls submitPhoto.
 */
package app.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velrazo.croberts.mantis.R;

public class ConfirmPhotoFragment extends Fragment {

  private ConfirmPhotoListener collectFragment;

  private ImageView pictureView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_confirm_photo, container, false);

    pictureView = (ImageView) view.findViewById(R.id.picture);

    view.findViewById(R.id.button_retake).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (collectFragment != null) {
          if (collectFragment.isRetakeEnabled()) {
            collectFragment.retakePhoto();
          } else {
            collectFragment.onGalleryRequested();
          }
        }
      }
    });

    view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (collectFragment != null) collectFragment.submitPhoto();
      }
    });
    return view;
  }

  public void setCollectFragment(ConfirmPhotoListener collectFragment) {
    this.collectFragment = collectFragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (collectFragment != null) {
      // Runs after onCreateView, so pictureView already exists when the listener's bitmap is set.
      pictureView.setImageBitmap(collectFragment.getPhotoBitmap());
    }
  }

  public interface ConfirmPhotoListener {
    Bitmap getPhotoBitmap();

    boolean isRetakeEnabled();

    void onGalleryRequested();

    void retakePhoto();

    void submitPhoto();
  }
}
