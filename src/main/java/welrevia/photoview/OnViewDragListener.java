package welrevia.photoview;

/**
 * Interface definition for a callback to be invoked when the Photo is experiencing a drag event
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is experiencing a drag event. This cannot be used to determine
     * the direction the drag is coming from. This is called on each dragging step.
     *
     * @param dx - The change of the coordinates in the focal point last known position towards the
     *           x-axis
     * @param dy - The change of the coordinates in the focal point last known position towards the
     *           y-axis
     */
    void onDrag(float dx, float dy);
}
