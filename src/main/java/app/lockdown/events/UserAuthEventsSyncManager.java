package app.lockdown.events;

import app.lockdown.LockdownSyncUserDetails;
import app.lockdown.LockdownUserDetails;
import app.lockdown.SessionAction;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the kiosk users' sign-in and sign-out events for the identity provider they signed in
 * with: an event of a user of the provider's directory, while the agent's single sign-on with it is
 * set up, is stored in the events table (the other directories' events are not kept). How and
 * where the stored events are sent to the provider is named in no file of the agent, so they wait
 * in the table.
 */
@Singleton
public class UserAuthEventsSyncManager {
    private static final Logger LOG = LoggerFactory.getLogger(UserAuthEventsSyncManager.class);

    private final LockdownEventStorage eventStorage;

    @Inject
    public UserAuthEventsSyncManager(LockdownEventStorage eventStorage) {
        this.eventStorage = eventStorage;
    }

    public void sync(SessionAction sessionAction, LockdownUserDetails userDetails) {
        if (!eventStorage.isIdpSsoEnabled(userDetails.getDirectoryType())) {
            LOG.debug("Auth event not kept: the user's directory has no single sign-on set up");
            return;
        }
        LinkedList<LockdownSyncUserDetails> events = new LinkedList<>();
        events.add(new LockdownSyncUserDetails(
                String.valueOf(sessionAction.getValue()),
                String.valueOf(DateUtils2.getUtcMillis()),
                userDetails.getUserRId(),
                userDetails.getFirstName(),
                userDetails.getLastName(),
                userDetails.getUserName(),
                userDetails.getEmail(),
                userDetails.getGroupName(),
                userDetails.getGroupRId(),
                userDetails.getDirectoryRefId(),
                userDetails.getDirectoryType()));
        eventStorage.saveEvents(events);
    }
}
