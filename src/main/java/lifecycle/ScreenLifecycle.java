package lifecycle;

/**
 * The screen events that a screen's controller follows: the screen is paused, resumed or finished.
 */
public interface ScreenLifecycle {
    void onPause();

    void onResume();

    void finish();
}
