package welrevia.photoview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a tap event is sent to a photo.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive when a tap event has occurred.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the of the ImageView, as percentage of the
     *             ImageView width, or focus point x-axis position
     * @param y    - where the user tapped from the top of the ImageView, as percentage of the
     *             ImageView height, or focus point y-axis position
     */
    void onViewTap(View view, float x, float y);
}
