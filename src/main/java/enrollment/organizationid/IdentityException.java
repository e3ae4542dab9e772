/*
 * Checked exception that carries only a message.
 */
package enrollment.organizationid;

public class IdentityException extends Exception {
    public IdentityException(final String s) {
        super(s);
    }
}
