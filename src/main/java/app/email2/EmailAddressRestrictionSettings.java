package app.email2;

/**
 * The restrictions that the server's account settings put on one e-mail address: whether its mail
 * may be forwarded and whether HTML mail is allowed.
 */
public final class EmailAddressRestrictionSettings {
    private final String emailAddress;
    private final boolean emailForwardingAllowed;
    private final boolean htmlEmailAllowed;

    public EmailAddressRestrictionSettings(String emailAddress, boolean emailForwardingAllowed, boolean htmlEmailAllowed) {
        this.emailAddress = emailAddress;
        this.emailForwardingAllowed = emailForwardingAllowed;
        this.htmlEmailAllowed = htmlEmailAllowed;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isEmailForwardingAllowed() {
        return emailForwardingAllowed;
    }

    public boolean isHtmlEmailAllowed() {
        return htmlEmailAllowed;
    }

    @Override
    public String toString() {
        return "EmailAddressRestrictionSettings{" + emailAddress + ", forwarding=" + emailForwardingAllowed
                + ", html=" + htmlEmailAllowed + '}';
    }
}
