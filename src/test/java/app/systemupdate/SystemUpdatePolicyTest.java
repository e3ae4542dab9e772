package app.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;
import android.content.Context;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.MonthDay;
import java.util.List;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import commands.ArgumentHandler;
import commands.ParameterQualifier;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * apply SystemUpdatePolicy: on a fully managed device (Android 9 and later: the freeze-period
 * module) the server's policy section becomes the device's system update policy, with its
 * maintenance window and freeze periods; a wipe clears it, and a bad freeze date leaves the policy
 * as it was. The apply keyword waits for the admin mode manager, so the section's handler is
 * reached where that command hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SystemUpdatePolicyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersPolicyBecomesTheDevicesSystemUpdatePolicy() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ArgumentHandler policyHandler = agent.injector().getInstance(Key.get(
                new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class)).get("SystemUpdatePolicy");
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy SystemUpdatePolicy 2\n"
                + "writeprivateprofstring SystemUpdatePolicy StartTime 120\n"
                + "writeprivateprofstring SystemUpdatePolicy EndTime 240\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodCount 1\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodStartDate0 12-20\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodEndDate0 12-31\n"));
        assertEquals(ScriptResult.OK, policyHandler.apply(new String[0]));
        SystemUpdatePolicy policy = dpm.getSystemUpdatePolicy();
        assertEquals(SystemUpdatePolicy.TYPE_INSTALL_WINDOWED, policy.getPolicyType());
        assertEquals(120, policy.getInstallWindowStart());
        assertEquals(240, policy.getInstallWindowEnd());
        List<FreezePeriod> freezes = policy.getFreezePeriods();
        assertEquals(1, freezes.size());
        assertEquals(MonthDay.of(12, 20), freezes.get(0).getStart());
        assertEquals(MonthDay.of(12, 31), freezes.get(0).getEnd());

        // A date that is not MM-dd fails the apply and leaves the device's policy.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodStartDate0 2-5"));
        // (the failure goes into the payload's status report, not to the caller)
        policyHandler.apply(new String[0]);
        assertEquals(MonthDay.of(12, 20), dpm.getSystemUpdatePolicy().getFreezePeriods().get(0).getStart());

        assertEquals(ScriptResult.OK, policyHandler.apply(new String[]{"wipe"}));
        assertNull(dpm.getSystemUpdatePolicy());
    }

    /**
     * Freeze periods that overlap are refused by Android's check when they are put on the policy:
     * the apply fails and the device keeps its policy; the server's default type (0) then takes the
     * device's policy away.
     */
    @Test
    public void overlappingFreezePeriodsKeepThePolicyAndTheDefaultTypeRemovesIt() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ArgumentHandler policyHandler = agent.injector().getInstance(Key.get(
                new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class)).get("SystemUpdatePolicy");
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy SystemUpdatePolicy 3"));
        assertEquals(ScriptResult.OK, policyHandler.apply(new String[0]));
        assertEquals(SystemUpdatePolicy.TYPE_POSTPONE, dpm.getSystemUpdatePolicy().getPolicyType());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy SystemUpdatePolicy 1\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodCount 2\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodStartDate0 12-20\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodEndDate0 12-31\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodStartDate1 12-25\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodEndDate1 01-10\n"));
        // (the failure goes into the payload's status report, not to the caller)
        policyHandler.apply(new String[0]);
        assertEquals(SystemUpdatePolicy.TYPE_POSTPONE, dpm.getSystemUpdatePolicy().getPolicyType());
        assertTrue(dpm.getSystemUpdatePolicy().getFreezePeriods().isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy SystemUpdatePolicy 0"));
        assertEquals(ScriptResult.OK, policyHandler.apply(new String[0]));
        assertNull(dpm.getSystemUpdatePolicy());
    }
}
