/*
 * Callback interface with one method that receives a boolean state to apply.
 */
package devicepolicy2;

public interface StateListener {
    public void applyState(boolean enabled);
}
