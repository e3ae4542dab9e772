/*
 * Mutable builder for EmailAccountIdMapping: each with-method sets one field and returns the same
 * builder so calls chain, and build passes the current values to the constructor.
 */
package email;

public final class EmailAccountIdMappingBuilder {
    private long accountId;
    private String mobiControlId;
    private String nativeId;
    private String userName;
    private EmailType accountType;
    private String emailAddress;

    /**
     * Fields never set keep their defaults, so accountId is 0 and the rest null; the DAO treats an
     * id of 0 or below as not yet assigned.
     */
    public EmailAccountIdMapping build() {
        return new EmailAccountIdMapping(accountId, mobiControlId, nativeId, userName, accountType, emailAddress);
    }

    /**
     * Copies all six fields, id included, so a caller can then override one, as insert does with
     * the new row id.
     */
    public EmailAccountIdMappingBuilder copyFrom(EmailAccountIdMapping mapping) {
        return withId(mapping.getAccountId())
                .withMobiControlId(mapping.getMobiControlId())
                .withNativeId(mapping.getNativeId())
                .withUserName(mapping.getUserName())
                .withAccountType(mapping.getAccountType())
                .withEmailAddress(mapping.getEmailAddress());
    }


    public EmailAccountIdMappingBuilder withAccountType(EmailType accountType) {
        this.accountType = accountType;
        return this;
    }

    public EmailAccountIdMappingBuilder withId(long accountId) {
        this.accountId = accountId;
        return this;
    }

    public EmailAccountIdMappingBuilder withEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public EmailAccountIdMappingBuilder withMobiControlId(String mobiControlId) {
        this.mobiControlId = mobiControlId;
        return this;
    }

    public EmailAccountIdMappingBuilder withNativeId(String nativeId) {
        this.nativeId = nativeId;
        return this;
    }

    public EmailAccountIdMappingBuilder withUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
