package welrevia.photoview;

import android.view.MotionEvent;

/**
 * Interface for fling callback in ViewPager widget
 */
public interface OnSingleFlingListener {

    /**
     * Mirrors GestureDetector's onFling; e1 is the down event and e2 the current move event.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
