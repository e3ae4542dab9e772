/*
 * Checked exception that adds no state or behaviour to Exception.
 */
package app.galmerio;

public class DetectionException extends Exception {
}
