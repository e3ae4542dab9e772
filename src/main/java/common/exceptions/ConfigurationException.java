/*
 * Checked exception with no fields and only the implicit no-argument constructor.
 */
package common.exceptions;

public class ConfigurationException extends Exception {
}
