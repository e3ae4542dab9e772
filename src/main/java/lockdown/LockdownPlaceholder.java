/*
 * Empty final class with no members; only its type can be used.
 */
package lockdown;

public final class LockdownPlaceholder {
}
