/*
 * Wraps an Android GestureDetector whose double-tap callback stores the tap's x and y in lastX and
 * lastY and sets tapState to 1. The anonymous listener writes these private fields through static
 * setters. The constructors follow the Kotlin default-argument pattern. The masked constructor
 * swaps in defaults for the bits that are set, and the two-argument constructor passes a mask that
 * selects every default. The main constructor rejects a null context or listener and starts
 * enabled and tracking.
 */
package app.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DoubleTapDetector {

    private final TapListener listener;

    /**
     * A shared companion instance, built through the marker constructor with a null marker.
     */
    public static final DoubleTapDetectorCompanion DEFAULT_INSTANCE = new DoubleTapDetectorCompanion(null);

    private final int doubleTapSlop;

    private int tapState;

    private final int touchSlop;

    private final Context context;

    private float lastX;

    private float lastY;

    private GestureDetector gestureDetector;

    private boolean enabled;

    private boolean tracking;

    /**
     * Holds no state. Its only members are the two constructors.
     */
    public static final class DoubleTapDetectorCompanion {
        private DoubleTapDetectorCompanion() {
        }

        public DoubleTapDetectorCompanion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        this();
        }
    }

    /**
     * Declares no methods, so nothing in this class calls the listener.
     */
    public interface TapListener {

    }



    /**
     * Static setters let the anonymous gesture listener write this detector's private fields.
     */
    public static final void setTapState(DoubleTapDetector detector, int tapState) {
        detector.tapState = tapState;
    }



    public static final void setLastX(DoubleTapDetector detector, float lastX) {
        detector.lastX = lastX;
    }

    public static final void setLastY(DoubleTapDetector detector, float lastY) {
        detector.lastY = lastY;
    }

    @SuppressLint("ExecutorRegistration")
    public DoubleTapDetector(Context context, int touchSlop, int doubleTapSlop, TapListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.touchSlop = touchSlop;
        this.doubleTapSlop = doubleTapSlop;
        this.listener = listener;
        this.enabled = true;
        this.tracking = true;
        GestureDetector detector = new GestureDetector(context, (GestureDetector.OnGestureListener)(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Throws if the platform passes a null event.
                Intrinsics.checkNotNullParameter(e, "e");
                setLastX(DoubleTapDetector.this, e.getX());
                setLastY(DoubleTapDetector.this, e.getY());
                setTapState(DoubleTapDetector.this, 1);
                // Returning true reports the double tap as consumed.
                return true;
            }
        }));
        this.gestureDetector = detector;


    }

    public DoubleTapDetector(Context context, int touchSlop, int doubleTapSlop, TapListener listener, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {


        // Bit 2 replaces touchSlop with twice the scaled touch slop, and bit 4 replaces
        // doubleTapSlop with 0. For example, with a scaled slop of 8 and mask 6, touchSlop becomes
        // 16 and doubleTapSlop becomes 0.
        this(
                context,
                (defaultsMask & 2) != 0 ? ViewConfiguration.get(context).getScaledTouchSlop() * 2 : touchSlop,
                (defaultsMask & 4) != 0 ? 0 : doubleTapSlop,
                listener

        );


    }


    @SuppressLint("ExecutorRegistration")
    public DoubleTapDetector(Context context, TapListener listener) {
        // Mask 6 sets bits 2 and 4, so the two zeros passed here are replaced by the defaults.
        this(context, 0,0, listener, 6, (kotlin.jvm.internal.DefaultConstructorMarker)null);
    }

}
