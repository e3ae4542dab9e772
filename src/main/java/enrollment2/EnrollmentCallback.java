/*
 * Single-method callback; perform takes no arguments and returns nothing.
 */
package enrollment2;

public interface EnrollmentCallback {
    void perform();
}
