package welrevia.photoview;

import android.graphics.RectF;

/**
 * Implementations receive the new displayed rectangle on each change, not the Matrix itself.
 */
public interface OnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
