package app.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.inject.Key;
import com.google.inject.name.Names;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * A Zebra device owner with the MX framework (com.symbol.mxmf): the start chooses the Zebra
 * permission modules, whose handlers try MX first; the draw-over request, still refused after that,
 * queues the draw-over pending action once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZebraPermissionsTest.ZebraDevice.class)
public class ZebraPermissionsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    public static class ZebraDevice extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            PackageInfo mx = new PackageInfo();
            mx.packageName = "com.symbol.mxmf";
            mx.applicationInfo = new ApplicationInfo();
            mx.applicationInfo.packageName = mx.packageName;
            mx.applicationInfo.sourceDir = "/system/priv-app/MxFramework/MxFramework.apk";
            shadowOf(getPackageManager()).installPackage(mx);
        }
    }

    @Test
    public void zebraHandlersAskMxThenQueueTheRequest() {
        ShadowBuild.setManufacturer("Zebra Technologies");
        PermissionHandler drawOver = agent.injector().getInstance(Key.get(PermissionHandler.class, Names.named("draw_over")));
        assertTrue(drawOver instanceof ZebraDrawOverPermission);
        assertTrue(agent.injector().getInstance(Key.get(PermissionHandler.class, Names.named("write_settings"))) instanceof ZebraWriteSettingsPermission);
        assertTrue(agent.injector().getInstance(Key.get(PermissionHandler.class, Names.named("usage_stats"))) instanceof ZebraUsageStatsPermission);
        assertTrue(agent.injector().getInstance(Key.get(PermissionHandler.class, Names.named("access_notification"))) instanceof ZebraNotificationAccessPermission);

        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertFalse(drawOver.isGranted());
        drawOver.grant();
        drawOver.grant();
        assertEquals(1, pending.getActionsByType2(PendingActionType.DRAW_OVER_PERMISSION_GRANT).size());
    }
}
