/*
 * Holds the shared zero mask, meaning no keyguard feature is disabled.
 */
package keyguard;

public final class KeyguardConstants {
    public static final int NONE = 0;

    private KeyguardConstants() {
    }
}
