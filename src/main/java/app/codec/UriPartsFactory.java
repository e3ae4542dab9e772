/*
 * Builds a UriParts from a raw URI string; ParsedUriFactory is the implementation shown.
 */
package app.codec;

public interface UriPartsFactory {
    UriParts create(String uri);
}
