/*
 * Creates ParsedUri objects from strings, which gives other packages a route to its
 * package-private constructor.
 */
package app.codec;

public class ParsedUriFactory implements UriPartsFactory {
    @Override // app.codec.UriPartsFactory
    public UriParts create(String uri) {
        return new ParsedUri(uri);
    }
}
