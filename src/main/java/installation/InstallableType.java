package installation;

/**
 * What an installation status is about: an application package or a payload (profile, policy or
 * script). Listeners receive the ordinal.
 */
public enum InstallableType {
    PACKAGE,
    PAYLOAD
}
