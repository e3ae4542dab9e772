/*
 * Plain mutable holder implementing EmailAccount2; every field starts as null or zero until its
 * setter runs.
 */
package app.email;

import email.EmailType;

import java.util.Locale;

public class EmailAccountEntry implements EmailAccount2 {
    private String id;

    private String payloadId;

    private int payloadTypeId;

    protected EmailType type;

    /**
     * Protected, so instances come from subclasses or this package; type stays null until setType
     * is called.
     */
    protected EmailAccountEntry() {
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setPayloadTypeId(int payloadTypeId) {
        this.payloadTypeId = payloadTypeId;
    }

    @Override
    public void setType(EmailType emailType) {
        this.type = emailType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPayloadId() {
        return payloadId;
    }

    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    @Override
    public String getProtocol() {
        // Lower-cases the type's display name with the English locale, so a type displayed as
        // "IMAP" gives "imap"; this throws NullPointerException when no type was set.
        return type.getDisplayName().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public EmailType getType() {
        return type;
    }

    @Override
    public void setPayloadId(String payloadId) {
        this.payloadId = payloadId;
    }
}
