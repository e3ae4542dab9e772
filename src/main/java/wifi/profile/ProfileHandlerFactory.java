/*
 * Creates a profile builder that keeps reading from the given parameter queue.
 */
package wifi.profile;

import java.util.Queue;

import app.events2.EnrollmentEnvironment;

public interface ProfileHandlerFactory {
    ProfileBuilder createBuilder(EnrollmentEnvironment prompter, Queue<String> params);
}
