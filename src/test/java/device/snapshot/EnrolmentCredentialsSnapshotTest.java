package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.agent.EnrollmentManager;
import app.agent2.PhoneIdentifiers;
import app.auth.AuthPreferences;
import app.remotecontrol.ServerVersionStore;
import app.util2.KeyValueStore;
import app.util2.Password;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While an enrolment with user credentials runs, the started program's snapshot items carry
 * them: the checksum covers the enrolling user's password, and the auth data (for a server before
 * 15.6) is the credentials type, the encoder's salt and the encrypted credentials, as hex. Once
 * the enrolment clears them, the checksum takes no password and the auth data no credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentCredentialsSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theEnrollingUsersCredentials() throws Exception {
        agent.get(AuthPreferences.class).setAuthType(AuthDataItem.AUTH_TYPE_CREDENTIALS);
        agent.get(ServerVersionStore.class).setServerVersion("15.5.0");
        EnrollmentManager enrolment = agent.get(EnrollmentManager.class);
        enrolment.setUserName("alice");
        enrolment.setPendingTask(Password.fromCharSequence("s3cret"));
        String deviceId = agent.get(PhoneIdentifiers.class).getDeviceId();

        KeyValueStore items = new KeyValueStore();
        agent.get(ScsItem.class).add(items);
        agent.get(AuthDataItem.class).add(items);
        long time = items.getLong("AET", -1L);
        assertEquals((deviceId + "s3cret" + time).hashCode() & 0xffffffffL, items.getLong("SCS", -1L));
        String authData = items.getString("AuthData");
        // type 00, 8 bytes of salt, then at least an IV and one AES block
        assertTrue(authData, authData.startsWith("00") && authData.length() >= 2 + 16 + 64);
        assertTrue(authData, authData.matches("[0-9A-F]+"));

        enrolment.resetAuthData();
        KeyValueStore after = new KeyValueStore();
        agent.get(ScsItem.class).add(after);
        agent.get(AuthDataItem.class).add(after);
        assertEquals((deviceId + after.getLong("AET", -1L)).hashCode() & 0xffffffffL, after.getLong("SCS", -1L));
        // the credentials type and the salt still go out, without credentials
        assertEquals(after.toString(), 2 + 16, after.getString("AuthData").length());
    }
}
