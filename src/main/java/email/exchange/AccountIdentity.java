/*
 * Read-only identity view of an account: display name, email address and id.
 */
package email.exchange;

public interface AccountIdentity {
    CharSequence getDisplayName();

    String getEmailAddress();

    String getId();
}
