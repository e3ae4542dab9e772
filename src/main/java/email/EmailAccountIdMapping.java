/*
 * Holds one stored email account record: row id, mobiControlId, native id, user name, account type
 * and email address, all fixed at construction. Equality and hashing use every field except the
 * row id, so a row read back matches the mapping it was inserted from; equalsWithId adds the id
 * when an exact match is needed.
 */
package email;

public class EmailAccountIdMapping {
    private final long accountId;
    private final String mobiControlId;
    private final String nativeId;
    private final String userName;
    private final EmailType accountType;
    private final String emailAddress;

    /**
     * Package-private, so other packages build instances through EmailAccountIdMappingBuilder; no
     * argument is checked, so any reference may be null.
     */
    EmailAccountIdMapping(long accountId, String mobiControlId, String nativeId,
                                 String userName, EmailType accountType, String emailAddress) {
        this.accountId = accountId;
        this.mobiControlId = mobiControlId;
        this.nativeId = nativeId;
        this.userName = userName;
        this.accountType = accountType;
        this.emailAddress = emailAddress;
    }

    public EmailType getAccountType() {
        return accountType;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMobiControlId() {
        return mobiControlId;
    }

    public String getNativeId() {
        return nativeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailAccountIdMapping that = (EmailAccountIdMapping) o;

        // Each field is compared null-safely: two nulls are equal, null against non-null is not.
        // accountId is left out on purpose of matching rows with and without an assigned id.
        if (accountType != null ? !accountType.equals(that.accountType) : that.accountType != null) return false;
        if (mobiControlId != null ? !mobiControlId.equals(that.mobiControlId) : that.mobiControlId != null)
            return false;
        if (nativeId != null ? !nativeId.equals(that.nativeId) : that.nativeId != null) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        return !(emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null);
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same class, the five fields of equals, plus accountId; e.g. two copies of one row with ids 3
     * and 4 are equal but not equalsWithId.
     */
    public boolean equalsWithId(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailAccountIdMapping that = (EmailAccountIdMapping) o;

        return equals(that) && this.accountId == that.accountId;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, with null as 0, so it stays consistent with equals.
        int result = mobiControlId != null ? mobiControlId.hashCode() : 0;
        result = 31 * result + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EmailAccountIdMapping{" +
                "mobiControlId='" + mobiControlId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", accountType='" + accountType + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
