/*
 * Checked exception for communication failures, built from either a message or a cause.
 */
package comm.messages;

@SuppressWarnings("serial")
public class CommException extends Exception {

	public CommException(String message) {
		super(message);
	}
	
	public CommException(Throwable cause) {
		super(cause);
	}

}
