package app.events2;

/**
 * Asks the user, on the kickoff screen, for the credentials that a staging step needs (such as an
 * enterprise Wi-Fi login).
 */
@FunctionalInterface
public interface EnrollmentEnvironment {
    void requestCredentials();
}
