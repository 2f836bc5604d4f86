/*
 * Lists the media store's images, most recently modified first, in a grid and lets the user select
 * one. On submit it decodes that file at a bounded size and passes the bitmap to a
 * PhotoSelectionListener. Selection is kept in selectedPhoto. GalleryPhoto.setSelected updates its
 * flag, repaints the view holder currently bound to it, and records or clears itself as the
 * fragment's selection, which deselects the previous photo. Column count and side padding are
 * computed once, after the first layout. Photos load during creation only if storage permission is
 * already held; otherwise permission is requested and loadPhotos must be called later.
 */
package app.camera;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.AppPermissions;
import app.util.DebugLog;
import app.util.Utilities;

import app.util.ResourceUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PhotoGalleryFragment extends Fragment {
    private PhotoSelectionListener photoSelectionListener;
    private RecyclerView photoGrid;
    private PhotoAdapter photoAdapter;
    private String logTag = "PhotoGalleryFragment";
    private GalleryPhoto selectedPhoto;

    /**
     * Deselecting the previous photo re-enters through setSelected(false), which nulls
     * selectedPhoto through clearSelectedPhoto. The assignment therefore has to come after that
     * call; if it came first, the new choice would be wiped.
     */
    private void setSelectedPhoto(GalleryPhoto g) {
        if (selectedPhoto != null) {
            selectedPhoto.setSelected(false);
        }

        selectedPhoto = g;
    }

    /**
     * This clears whatever is stored without checking which photo was deselected; with click
     * toggling, only the selected photo can be deselected.
     */
    private void clearSelectedPhoto() {
        selectedPhoto = null;
    }

    /**
     * Links a GalleryPhoto to the view holder that is showing it, so that selection changes
     * repaint the right cell.
     */
    private interface SelectionCallback {
        void onSelectionChanged(boolean selected);
    }

    /**
     * This fragment calls onPhotoTaken with the decoded gallery bitmap and fromCamera set to
     * false, and calls retakePhoto from the back button.
     */
    public interface PhotoSelectionListener {
        void onPhotoTaken(Bitmap photo, boolean fromCamera);

        void retakePhoto();
    }

    /**
     * Holds an image file path and a selection flag. The flag lives here rather than in the view,
     * so it survives view recycling; callback points at the holder currently bound to this photo,
     * or null.
     */
    public class GalleryPhoto {
        private String path;
        private boolean selected = false;
        private SelectionCallback callback;

        public GalleryPhoto() {

        }

        public String getPath() {
            return path;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setCallback(SelectionCallback callback) {
            this.callback = callback;
        }

        /**
         * The order is: flag first, then the bound cell's border, then the fragment-wide
         * selection.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (callback != null) {
                callback.onSelectionChanged(selected);
            }
            if (selected) {
                setSelectedPhoto(this);
            } else {
                clearSelectedPhoto();
            }
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter {
        private ArrayList photos = new ArrayList();

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        public void bindPhoto(PhotoViewHolder holder, int position) {
            holder.bind((GalleryPhoto) photos.get(position));
        }

        public void addPhoto(GalleryPhoto photo) {
            // The index is read before the add, so it is the new item's position; with 3 photos,
            // the new one is inserted at 3.
            int index = photos.size();
            photos.add(photo);
            notifyItemInserted(index);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((PhotoViewHolder) holder, position);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder implements SelectionCallback {
            private GalleryPhoto photo;
            private ImageView thumbnail;

            /**
             * Detach from the old photo only if this holder is still its callback, because another
             * holder may have rebound that photo since, and clearing would cut that holder off.
             */
            public void bind(GalleryPhoto photo) {
                if (this.photo != null && this.photo.callback == this) {
                    this.photo.setCallback(null);
                }
                this.photo = photo;
                bindThumbnail();

            }
            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            }

            private void bindThumbnail() {
                // Registering here lets later setSelected calls repaint this cell. The
                // onSelectionChanged call below applies the current state at once, because a
                // recycled view may still carry another photo's border.
                photo.setCallback(this);
                itemView.setOnClickListener(new PhotoAdapter.PhotoClickListener(photo));
                onSelectionChanged(photo.isSelected());
                ImageSize imageSize = new ImageSize(150, 150);
                ImageLoader.getInstance().displayImage("file://" + photo.getPath(), thumbnail, imageSize);
            }

            @Override
            public void onSelectionChanged(boolean selected) {
                if (selected) {
                    itemView.setBackground(ResourceUtils.getDrawable(getContext(), R.drawable.selected_border));
                } else {
                    itemView.setBackground(ResourceUtils.getDrawable(getContext(), R.drawable.unselected_border));
                }
            }
        }

        public class PhotoClickListener implements View.OnClickListener {
            private GalleryPhoto photo;
            public PhotoClickListener(GalleryPhoto photo) {
                this.photo = photo;
            }

            @Override
            public void onClick(View v) {
                // Toggles the photo; selecting it also deselects the previous one through
                // setSelectedPhoto.
                photo.setSelected(!photo.isSelected());
            }
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);


        photoAdapter = new PhotoAdapter();
        // Starts at two spans; the layout listener below replaces this with a value based on the
        // measured width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        photoGrid = (RecyclerView) view.findViewById(R.id.gridview);
        photoGrid.setLayoutManager(layoutManager);
        photoGrid.setAdapter(photoAdapter);

        ViewTreeObserver viewTreeObserver = photoGrid.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the calculation runs only on the first
                    // layout pass.
                    photoGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // columns are 156dp wide, at least two of them
                    int dpWidth = Utilities.pxToDp(photoGrid.getWidth());
                    // Example: a width of 480dp gives (474)/156 = 3 columns. Padding then uses 486
                    // % 156 = 18, so 9dp goes on each side. Widths under 318dp fall back to 2
                    // columns.
                    int columns = (dpWidth - 6)/156;
                    if (columns < 2) {
                        columns = 2;
                    }
                    dpWidth += 6;
                    int offset = Utilities.dpToPxInt(dpWidth % 156 / 2);
                    photoGrid.setPadding(offset, 0, offset, 0);
                    layoutManager.setSpanCount(columns);
                }
            });
        }


        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoSelectionListener != null) {
                    photoSelectionListener.retakePhoto();
                }
            }
        });

        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Submit does nothing until a photo is selected.
                if (selectedPhoto == null) {
                    DebugLog.logInfo(logTag, "Selected is null");
                    return;
                }

                // The file is decoded asynchronously to fit a 640 by 640 target; the result
                // arrives in onLoadingComplete below.
                ImageSize imageSize = new ImageSize(640, 640);

                DebugLog.logInfo(logTag, "file: " + selectedPhoto.getPath());

                ImageLoader.getInstance().loadImage("file://" + selectedPhoto.getPath(), imageSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The listener is checked when loading completes rather than at click
                        // time; if it or the bitmap is missing, the branches below log which one.
                        if (loadedImage != null && photoSelectionListener != null) {
                            DebugLog.logInfo(logTag, "Got it!");
                            photoSelectionListener.onPhotoTaken(loadedImage, false);
                        } else
                        if (loadedImage == null) {
                            DebugLog.logInfo(logTag, "bitmap is null");
                        } else
                        if (photoSelectionListener == null) {
                            DebugLog.logInfo(logTag, "listener is null");
                        } else {
                            DebugLog.logInfo(logTag, "Woops!");
                        }
                    }

                });

            }
        });

        // The request uses code 5. The grid stays empty until loadPhotos is called once permission
        // is granted.
        if (!AppPermissions.hasStoragePermission()) {
            AppPermissions.requestPermission(getActivity(), 5, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        } else {
            loadPhotos();
        }

        return view;
    }



    /**
     * Reads the file path column for every external image with DATE_TAKEN of at least 0 and
     * appends one GalleryPhoto per row. The list is never cleared here, so a second call appends
     * the rows again. getActivity must be non-null when this runs.
     */
    public void loadPhotos() {
        Uri allPhotosUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The bucket name is requested, but only the DATA column is read below.
        String[] columnName = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};

        Cursor cursor = getActivity().getContentResolver().query(
                allPhotosUri,
                columnName,
                MediaStore.Images.Media.DATE_TAKEN + " >= 0",
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            GalleryPhoto photo = new GalleryPhoto();
            photo.setPath(cursor.getString(index));
            photoAdapter.addPhoto(photo);
        }
        cursor.close();
    }

    public void setPhotoSelectionListener(PhotoSelectionListener listener) {
        this.photoSelectionListener = listener;
    }
}
