package packager;

/**
 * Verify apps restriction that does nothing.
 */

public class NoOpBrivoVikRestriction implements PackageLifecycleCallbacks {
    /**
     * Bound by default in ManagedProfileInstallerModule2.
     */
    @Override
    public void onStart() {
        // No Op
    }

    @Override
    public void onStop() {
        // No Op
    }
}
