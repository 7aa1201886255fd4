package welrevia.photoview;

import android.widget.ImageView;

/**
 * Interface definition for a callback to be invoked when the ImageView
 * is tapped with a single tap outside the image.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will only receive a callback if
     * the user taps outside the attached Bitmap in the ImageView.
     *
     * @param imageView - ImageView user has tapped on the outside the Bitmap
     */
    void onOutsidePhotoTap(ImageView imageView);
}
