/*
 * Parses an XML input stream into a new ParseResult, which XmlParser fills through the
 * stream-source wrapper before it is returned.
 */
package stream.parse;

import stream.input.InputStreamSource;

import stream.result.ParseResult;

import stream.parser.XmlParser;

import java.io.InputStream;

public class StreamParser {
    public static ParseResult parse(final InputStream stream) {
        final ParseResult result = new ParseResult();
        new XmlParser().read(new InputStreamSource(stream), result);
        return result;
    }
}
