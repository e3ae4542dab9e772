package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringRetriever;

/**
 * The password rules that a policy from the server's Auth section sets, with the qualities that
 * the started program's PasswordQualityModule supplies.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private PasswordPolicy policy(final PasswordQuality quality, final int minimumLength) {
        PasswordPolicy policy = new PasswordPolicy(quality);
        policy.setPasswordMinimumLength(minimumLength);
        return policy;
    }

    @Test
    public void passwordsAreTestedByTheirQuality() {
        PasswordQualityManager qualities = agent.get(PasswordQualityManager.class);

        PasswordPolicy alphabetic = policy(qualities.fromSettings(1), 6);
        assertTrue(alphabetic.testPassword("abcdef").isSatisfactory());
        assertFalse(alphabetic.testPassword("123456").isSatisfactory());
        assertFalse(alphabetic.testPassword("abc").isSatisfactory());
        assertEquals("The password requires at least 6 characters",
                alphabetic.testPassword("abc").getPasswordFailedReason(agent.get(StringRetriever.class)));

        PasswordPolicy alphanumeric = policy(qualities.fromSystemQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC), 4);
        assertTrue(alphanumeric.testPassword("abc1").isSatisfactory());
        assertFalse(alphanumeric.testPassword("abcd").isSatisfactory());

        // A complex policy is stored with the alphanumeric settings quality, but keeps its stricter test.
        PasswordPolicy complex = policy(qualities.fromSystemQuality(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX), 4);
        assertFalse(complex.testPassword("abc1").isSatisfactory());
        assertTrue(complex.testPassword("ab1!").isSatisfactory());

        PasswordPolicy numeric = policy(qualities.fromSettings(2), 4);
        assertTrue(numeric.testPassword("1234").isSatisfactory());
        assertFalse(numeric.testPassword("123").isSatisfactory());

        // Without a quality: no password, or one of at least four symbols.
        PasswordPolicy unspecified = policy(qualities.fromSettings(PasswordQualityManager.UNSPECIFIED_SETTINGS_QUALITY), 0);
        assertTrue(unspecified.testPassword("").isSatisfactory());
        assertFalse(unspecified.testPassword("abc").isSatisfactory());
        assertTrue(unspecified.testPassword("abcd").isSatisfactory());
    }
}
