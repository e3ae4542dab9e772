/*
 * Decodes quoted-printable text. The input is read as US-ASCII bytes, each "=XY" escape becomes
 * the byte with hex value XY, and every other byte passes through unchanged. The collected bytes
 * are then turned into a string using the charset given at construction. An unknown charset, a bad
 * hex digit or a cut-off escape all surface as QuotedPrintableException.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Codec for Quoted Printable decoding.
 */
public class QuotedPrintableDecoder
{
	private static final BitSet SAFE_CHARS = new BitSet(256);
	
	static
	{
		for (int i = 33; i <= 60; ++i)
		{
			SAFE_CHARS.set(i);
		}
		for (int i = 62; i <= 126; ++i)
		{
			SAFE_CHARS.set(i);
		}
		SAFE_CHARS.set(9);  // TAB
		SAFE_CHARS.set(32); // SPACE
	}
	
	private final String charset;
	
	/**
	 * Creates a {@link QuotedPrintableDecoder} with the specified Java Character Set.
	 * 
	 * @param charset Java Character Set to use.
	 */
	public QuotedPrintableDecoder(final String charset)
	{
		this.charset = charset;
	}
	
	private static int decodeHexDigit(byte b) throws QuotedPrintableException
	{
		// Character.digit accepts both upper and lower case, so "=3d" and "=3D" both decode to 3 *
		// 16 + 13 = 61.
		int i = Character.digit((char) b, 16);
		if (i == -1)
			throw new QuotedPrintableException("Invalid URL encoding: not a valid digit (radix 16): " + b);
		return i;
	}
	
	public String decode(String value) throws QuotedPrintableException
	{
		byte[] bytes;
		try
		{
			bytes = value.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new QuotedPrintableException(e);
		}
		
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		for (int i = 0; i < bytes.length; i++)
		{
			byte b = bytes[i];
			if (b == '=')
			{
				try
				{
					int highIndex = i + 1;
					int lowIndex = i + 2;
					// For "=41" this gives (4 << 4) + 1 = 65. An "=" within the last two bytes
					// makes an index run past the array, and the catch below reports that as
					// invalid encoding.
					int result = (decodeHexDigit(bytes[highIndex]) << 4) + decodeHexDigit(bytes[lowIndex]);
					buffer.write((char) result);
					// Moving to the low digit lets the loop's i++ land on the byte right after the
					// escape.
					i = lowIndex;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					throw new QuotedPrintableException("Invalid quoted-printable encoding", e);
				}
			}
			else
			{
				buffer.write(b);
			}
		}
		
		try
		{
			return new String(buffer.toByteArray(), charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new QuotedPrintableException(e);
		}
	}
}
