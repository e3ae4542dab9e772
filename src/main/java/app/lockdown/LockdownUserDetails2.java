package app.lockdown;

import java.util.Collections;
import java.util.Map;

/**
 * A user signed in to the kiosk through an identity provider, as the server or the provider's
 * token describes it: the HTTP status of the answer, the user's reference id and names, its groups
 * (reference id to group name) and the hash of the user's kiosk PIN with its algorithm and length
 * (empty and -1 when the user has no PIN yet).
 */
public final class LockdownUserDetails2 {
    private final int statusCode;
    private final String rId;
    private final String firstName;
    private final String lastName;
    private final String userName;
    private final String email;
    private final Map<String, String> groups;
    private final String pinHash;
    private final String pinHashAlgorithm;
    private final int pinLength;

    public LockdownUserDetails2(int statusCode, String rId, String firstName, String lastName, String userName,
                                String email, Map<String, String> groups, String pinHash, String pinHashAlgorithm,
                                int pinLength) {
        this.statusCode = statusCode;
        this.rId = orEmpty(rId);
        this.firstName = orEmpty(firstName);
        this.lastName = orEmpty(lastName);
        this.userName = orEmpty(userName);
        this.email = orEmpty(email);
        this.groups = groups == null ? Collections.emptyMap() : groups;
        this.pinHash = orEmpty(pinHash);
        this.pinHashAlgorithm = orEmpty(pinHashAlgorithm);
        this.pinLength = pinLength;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRId() {
        return rId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    /** The user's groups: reference id to group name, in the order the answer gave them. */
    public Map<String, String> getGroups() {
        return groups;
    }

    public String getPinHash() {
        return pinHash;
    }

    public String getPinHashAlgorithm() {
        return pinHashAlgorithm;
    }

    public int getPinLength() {
        return pinLength;
    }
}
