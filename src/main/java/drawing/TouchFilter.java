package drawing;

import android.view.MotionEvent;

/**
 * One check per motion event deciding whether that event is filtered.
 */
public interface TouchFilter {
    boolean filterTouch(MotionEvent motionEvent);
}
