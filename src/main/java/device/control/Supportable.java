/*
 * Interface with one method that reports whether a feature is supported.
 */
package device.control;

public interface Supportable {
    boolean isSupported();
}
