/*
 * Checked exception with no message or cause and one no-argument constructor.
 */
package fetch.error;

public class FetchException extends Exception {
    public FetchException() {
    }
}
