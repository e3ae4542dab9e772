/*
 * Start and stop hooks for a package lifecycle participant.
 */
package packager;

public interface PackageLifecycleCallbacks {
    void onStart();

    void onStop();
}
