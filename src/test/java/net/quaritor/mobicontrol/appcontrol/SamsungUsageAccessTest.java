package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.os.Process;

import com.google.inject.Injector;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptService;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Usage access on a Samsung MDM device (SamsungUsageStatsModule, the registry's choice for a Knox 3.3 device):
 * "identify_activity", which reads the foreground activity from the usage stats, finds the agent without usage
 * access and asks the user for it with the usage access pending action; once the access is given, the pending
 * action goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungUsageAccessTest {
    @Test
    public void identifyActivityAsksForUsageAccessUntilItIsGiven() {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        String agentPackage = RuntimeEnvironment.getApplication().getPackageName();
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), agentPackage, AppOpsManager.MODE_IGNORED);

        injector.getInstance(ScriptService.class).execute("identify_activity");
        assertEquals(1, pending.getActionsByType2(PendingActionType.USAGE_STATS_PERMISSION_GRANT).size());

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), agentPackage, AppOpsManager.MODE_ALLOWED);
        assertEquals(0, pending.getActionsByType2(PendingActionType.USAGE_STATS_PERMISSION_GRANT).size());
    }
}
