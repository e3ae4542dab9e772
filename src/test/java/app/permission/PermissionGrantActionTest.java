package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The agent lacks a runtime permission on the plain device, where nothing can grant it silently: when the server says
 * the enrolled device's configuration is ready, the permission coordinator tells the server the user revoked
 * permissions and queues the PERMISSION_GRANT pending action; the pending list starts it (PermissionFragment), which
 * asks the user for the permission; refused, the screen explains why and its Retry asks again; granted, the action
 * leaves the list and the server hears the permissions were granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGrantActionTest {
    private static final int REQUEST = PermissionRequestCode.REQUEST_PENDING_ACTION.getRequestCode();

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMissingPermissionIsAskedOfTheUserThroughThePendingList() throws Exception {
        Application app = agent.application();
        PendingActionManager pending = agent.get(PendingActionManager.class);
        List<String> sent = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        // The camera permission as Android defines it, requested by the agent and not granted; the device is enrolled.
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.packageName = "android";
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.CAMERA};
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example.invalid:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("Shelf 12");

        agent.get(MessageBus.class).sendMessage(ServerCheckInTest.deviceConfigReady());
        ServerCheckInTest.await(() -> pending.hasActionsOfType(PendingActionType.PERMISSION_GRANT));
        ServerCheckInTest.await(() -> sent.contains("The user of Shelf 12 revoked permissions the agent needs."));

        // the list starts the action as it opens: Android asks the user for the permission
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("the permission was not asked for", asked);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(REQUEST, asked.requestCode);

        // refused: the screen explains why, and Retry asks Android again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.onRequestPermissionsResult(REQUEST, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rationale);
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame("Retry did not ask again", asked, again);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, again.requestedPermissions);
        assertTrue(pending.hasActionsOfType(PendingActionType.PERMISSION_GRANT));

        // granted: the action leaves the list and the server hears it
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(REQUEST, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pending.hasActionsOfType(PendingActionType.PERMISSION_GRANT));
        ServerCheckInTest.await(() -> sent.contains("The user of Shelf 12 granted the permissions the agent needs."));
    }
}
