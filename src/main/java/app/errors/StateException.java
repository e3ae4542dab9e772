/*
 * Checked exception without message or cause, distinguished only by its class.
 */
package app.errors;

public class StateException extends Exception {
}
