/*
 * Creates an AccountListener value from a URI string.
 */
package app.uri;

public interface UriFactory {
    AccountListener get(String uriString);
}
