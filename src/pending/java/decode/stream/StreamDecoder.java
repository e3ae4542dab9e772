/*
 * Decodes an InputStream into a new ParsedDocument by wrapping the stream in StreamInput and
 * letting DocumentReader fill the document.
 */
package decode.stream;

import a8.StreamInput;

import b8.ParsedDocument;

import c9.DocumentReader;

import java.io.InputStream;

public class StreamDecoder {

	public static ParsedDocument decode(InputStream is) {
		ParsedDocument document = new ParsedDocument();
		DocumentReader decoder = new DocumentReader();

		StreamInput source = new StreamInput(is);

		decoder.read(source, document);

		return document;
	}
}
