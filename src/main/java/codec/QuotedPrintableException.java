/*
 * Checked exception that QuotedPrintableDecoder throws for bad escapes and unknown charsets; its
 * constructors pass only message and cause to Exception.
 */
package codec;

/**
 * Typed exception thrown by codec methods.
 */
public class QuotedPrintableException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public QuotedPrintableException()
	{
		super();
	}
	
	public QuotedPrintableException(String message)
	{
		super(message);
	}
	
	public QuotedPrintableException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public QuotedPrintableException(Throwable cause)
	{
		super(cause);
	}
}
