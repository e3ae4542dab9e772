/*
 * Maps a file path string to an AccountListener value.
 */
package app.uri;

public interface FileUriFactory {
    AccountListener get(String file);
}
