package app.util2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public final class StringUnescaper
{
	private StringUnescaper()
	{
	}

	/**
	 * b, f, n, r and t give control characters; quote, double quote and backslash give themselves;
	 * any other letter passes through, so "\q" becomes "q".
	 */
	private static char unescapeChar(char ch) {
		return ch == 'b' ? '\b' : (ch == 'f' ? '\f' : (ch == 'n' ? '\n' : (ch == 'r' ? '\r' : (ch == 't' ? '\t' : (ch == '\'' ? 39 : (ch == '"' ? 34 : (ch == '\\' ? 92 : ch)))))));
	}

	public static String unescapeJava(String str) throws IOException {
		StringWriter writer = new StringWriter();
		unescapeJavaTo(writer, str);
		return writer.toString();
	}

	public static void unescapeJavaTo(Writer writer, String str) throws IOException {
		// A null writer is rejected even when str is null; a null str writes nothing.
		if (writer == null) {
			throw new IllegalArgumentException("The Writer must not be null");
		} else if (str != null) {
			int sz = str.length();
			boolean hadSlash = false;
			boolean inUnicode = false;
			StringBuilder unicode = new StringBuilder(4);

			for(int i = 0; i < sz; ++i) {
				char ch = str.charAt(i);
				if (inUnicode) {
					unicode.append(ch);
					if (unicode.length() == 4) {
						int value;
						try {
							value = Integer.parseInt(unicode.toString(), 16);
						} catch (NumberFormatException nfe) {
							throw new IOException("Unable to parse unicode value: " + unicode, nfe);
						}

						writer.write((char)value);
						unicode.setLength(0);
						inUnicode = false;
						hadSlash = false;
					}
				} else if (hadSlash) {
					hadSlash = false;
					if (ch == 'u') {
						inUnicode = true;
					} else {
						writer.write(unescapeChar(ch));
					}
				} else if (ch == '\\') {
					hadSlash = true;
				} else {
					writer.write(ch);
				}
			}

			if (hadSlash) {
				writer.write(92);
			}

		}
	}

}
