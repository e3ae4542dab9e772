package app.lockdown;

/**
 * The user logged in to the kiosk: identity, group and directory, how they logged in, and the hash of their PIN.
 */
public final class LockdownUserDetails {
    private final String userRId;
    private final String firstName;
    private final String lastName;
    private final String userName;
    private final String email;
    private final String groupRId;
    private final String groupName;
    private final String directoryName;
    private final String directoryRefId;
    private final String directoryType;
    private final String loginMethodId;
    private final String pinHashValue;
    private final String pinHashAlgo;
    private final int pinLength;

    public LockdownUserDetails(String userRId, String firstName, String lastName, String userName, String email, String groupRId, String groupName, String directoryName, String directoryRefId, String directoryType, String loginMethodId, String pinHashValue, String pinHashAlgo, int pinLength) {
        this.userRId = userRId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.email = email;
        this.groupRId = groupRId;
        this.groupName = groupName;
        this.directoryName = directoryName;
        this.directoryRefId = directoryRefId;
        this.directoryType = directoryType;
        this.loginMethodId = loginMethodId;
        this.pinHashValue = pinHashValue;
        this.pinHashAlgo = pinHashAlgo;
        this.pinLength = pinLength;
    }

    public String getUserRId() {
        return userRId;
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

    /** The user's name to show: first and last name, else the user name. */
    public String getDisplayName() {
        String name = (firstName + " " + lastName).trim();
        return name.isEmpty() ? userName : name;
    }

    public String getEmail() {
        return email;
    }

    public String getGroupRId() {
        return groupRId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getDirectoryRefId() {
        return directoryRefId;
    }

    public String getDirectoryType() {
        return directoryType;
    }

    public String getLoginMethodId() {
        return loginMethodId;
    }

    public String getPinHashValue() {
        return pinHashValue;
    }

    public String getPinHashAlgo() {
        return pinHashAlgo;
    }

    public int getPinLength() {
        return pinLength;
    }
}
