/*
 * Read-only view of whether lockdown is active, together with a label for it.
 */
package lockdown;

public interface LockdownStatus {

    boolean isActive();

    String getLabel();

}
