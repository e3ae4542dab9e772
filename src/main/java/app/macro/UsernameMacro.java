/*
 * Expands %username%, matched in any case, to the user name from the enrollment manager, fetched
 * on each expansion.
 */
package app.macro;

import app.agent.EnrollmentManager;

import com.google.inject.Inject;

/**
 * The username macro
 */
class UsernameMacro extends BaseMacro {
    private final EnrollmentManager userSource;

    @Inject
    public UsernameMacro(final EnrollmentManager userSource) {
        super("username");
        this.userSource = userSource;
    }

    @Override
    public String getValue() {
        return userSource.getUserName();
    }
}
