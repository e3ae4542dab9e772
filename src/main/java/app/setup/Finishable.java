/*
 * Single-method callback that ActivityFinisher invokes to finish an activity.
 */
package app.setup;

public interface Finishable {
    void finish();
}
