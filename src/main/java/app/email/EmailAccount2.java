/*
 * Email account contract that adds an id, a protocol and a type to its payload identity.
 */
package app.email;

import app.feature.PayloadIdentity;

import email.EmailType;

public interface EmailAccount2 extends PayloadIdentity {

    String getId();

    String getProtocol();

    EmailType getType();

    /**
     * Always takes the new payload type id, but keeps an existing payload id unless it is null or
     * empty.
     */
    default void updatePayload(PayloadIdentity payloadIdentity) {
        setPayloadTypeId(payloadIdentity.getPayloadTypeId());

        if (getPayloadId() == null || getPayloadId().isEmpty()) {
            setPayloadId(payloadIdentity.getPayloadId());
        }
    }

    void setId(String id);

    void setPayloadTypeId(int payloadTypeId);

    void setPayloadId(String payloadId);

    void setType(EmailType emailType);
}
