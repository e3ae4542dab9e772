package app.tethering;

import java.util.List;

/**
 * Manages the device's tethering interfaces.
 */
public interface TetheringManager {

    /**
     * Duplicated in Companion; keep the two strings identical.
     */
    String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";

    /**
     * Returns the regular expressions of the tetherable interfaces.
     */
    List<String> getTetherableInterfaces();

    void startTethering2();

    void resetTethering();

    /**
     * Returns the first of {@code interfaces} that matches a tetherable interface expression,
     * or null when none matches.
     */
    String findActiveInterface(List<String> interfaces);

    /**
     * Untethers the tethered interface that matches a tetherable interface expression.
     */
    void untetherInterfaces();

    /**
     * Returns true when no tethered interface matches a tetherable interface expression.
     */
    boolean isTetheringStopped();

    /**
     * Returns true when there are tetherable interface expressions.
     */
    boolean isTetheringActive();

    /**
     * Returns whether the device supports tethering.
     */
    boolean isTetheringSupported();

    /**
     * Single shared Companion instance, reachable through the interface.
     */
    Companion companion = Companion.companion;

    final class Companion {

        static final Companion companion = new Companion();

        private Companion() {
        }

        public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
    }
}
