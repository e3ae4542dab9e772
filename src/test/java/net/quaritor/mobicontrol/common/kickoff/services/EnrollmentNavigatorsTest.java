package net.quaritor.mobicontrol.common.kickoff.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.inject.Key;

import enrollment.redirect.PasswordPolicyBinding;
import enrollment.screen.EnrollmentResultProvider;
import enrollment11.EnrollmentResult;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoFlowActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The chain of navigators that the enrolment screen hands the typed text to (JavaEnrollmentModule's
 * @PasswordPolicyBinding provider): each kind of input reaches the navigator for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentNavigatorsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private EnrollmentResult resolve(EnrollmentResultProvider chain, String input) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> chain.resolveResult(input, continuation));
    }

    @Test
    public void eachInputReachesItsNavigator() throws Exception {
        EnrollmentResultProvider chain = agent.injector().getInstance(Key.get(EnrollmentResultProvider.class, PasswordPolicyBinding.class));

        // A connection configuration opens the restful enrolment screen with it.
        String configuration = "{\"DeploymentServerAddresses\":[\"https://ds.example.test\"]}";
        assertEquals(EnrollmentResult.SUCCESS, resolve(chain, configuration));
        Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TallaZoFlowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(configuration, next.getStringExtra("extra_connection_configuration"));

        // Text that is neither a tag, a configuration, a rule URL nor a server address is refused
        // by the last navigator, without any request.
        assertEquals(EnrollmentResult.ENROLLMENT_RULE_INVALID, resolve(chain, "no such server!?"));
    }
}
