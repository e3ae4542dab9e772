package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.account.BteAccountCreationActivity;
import net.quaritor.mobicontrol.core.ui.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The managed Google account screen, opened with an enrolment token the way the account pending
 * action opens it. On a device outside Android Enterprise the started program binds the account
 * creation stub, which reports that no account can be created.
 */
@RunWith(RobolectricTestRunner.class)
public class BteAccountCreationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void accountCreationScreenReportsTheOutcome() {
        assertTrue(agent.get(AccountCreationRepository.class) instanceof StubAccountCreationRepository);
        String failed = agent.application().getString(R.string.enrollment_account_creation_failed);

        Intent withToken = new Intent(agent.application(), BteAccountCreationActivity.class)
                .putExtra(BteAccountCreationActivity.ARG_TOKEN, "enrollment-token");
        try (ActivityController<BteAccountCreationActivity> screen =
                     Robolectric.buildActivity(BteAccountCreationActivity.class, withToken).setup()) {
            ShadowLooper.idleMainLooper();
            assertEquals(failed, statusText(screen));
            assertEquals(View.GONE, progressBar(screen).getVisibility());
        }

        // Without a token nothing is requested: the screen shows the failure at once.
        Intent withoutToken = new Intent(agent.application(), BteAccountCreationActivity.class);
        try (ActivityController<BteAccountCreationActivity> screen =
                     Robolectric.buildActivity(BteAccountCreationActivity.class, withoutToken).setup()) {
            ShadowLooper.idleMainLooper();
            assertEquals(failed, statusText(screen));
            assertEquals(View.GONE, progressBar(screen).getVisibility());
        }
    }

    private static String statusText(ActivityController<BteAccountCreationActivity> screen) {
        TextView text = screen.get().findViewById(R.id.restful_enrollment_account_creation_status_text);
        return text.getText().toString();
    }

    private static View progressBar(ActivityController<BteAccountCreationActivity> screen) {
        return screen.get().findViewById(R.id.restful_enrollment_account_creation_updating_progress_bar);
    }
}
