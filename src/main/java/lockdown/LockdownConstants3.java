/*
 * Empty final class with no members.
 */
package lockdown;

public final class LockdownConstants3 {
}
