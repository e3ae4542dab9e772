/*
 * Read-only view of a URI's scheme, host and scheme-specific part, implemented by ParsedUri.
 */
package app.codec;

public interface UriParts {
    String getHost();

    String getScheme();

    String getSchemeSpecificPart();

    String toString();
}
