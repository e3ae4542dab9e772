package app.lockdown;

/**
 * What one sign-in or sign-out event tells the identity provider: the event's type (the session
 * action's value) and time, the user, the group it signed in with, and its directory.
 */
public final class LockdownSyncUserDetails {
    private final String eventType;
    private final String timestamp;
    private final String userRId;
    private final String firstName;
    private final String lastName;
    private final String userName;
    private final String email;
    private final String groupName;
    private final String groupRId;
    private final String directoryRefId;
    private final String directoryType;

    public LockdownSyncUserDetails(String eventType, String timestamp, String userRId, String firstName,
                                   String lastName, String userName, String email, String groupName,
                                   String groupRId, String directoryRefId, String directoryType) {
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.userRId = userRId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.email = email;
        this.groupName = groupName;
        this.groupRId = groupRId;
        this.directoryRefId = directoryRefId;
        this.directoryType = directoryType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getTimestamp() {
        return timestamp;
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

    public String getEmail() {
        return email;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupRId() {
        return groupRId;
    }

    public String getDirectoryRefId() {
        return directoryRefId;
    }

    public String getDirectoryType() {
        return directoryType;
    }
}
