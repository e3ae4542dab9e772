package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import comm.messages.LogEventType;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A step that the device refuses, on the plain device whose user has not made the agent a device administrator:
 * DisableCamera can't be set without one, and the feature set's walk (as FeatureControlPolicy walks it) reports its key
 * to the server's event log as not supported and goes on, so DisableClipboard, which needs no administrator, is
 * still applied.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureStepFailureTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRefusedStepIsReportedAndTheOthersStillApply() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        // the clipboard step looks the clipboard up on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "secret"));
        List<String> notSupported = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            DsMessage notice = message.getExtras().getObject("message");
            if (notice != null && notice.getMcEventType() == LogEventType.FEATURE_NOT_SUPPORTED) {
                notSupported.add(notice.getText());
            }
        });

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableCamera 1\n"
                + "writeprivateprofstring DeviceFeature DisableClipboard 1"));
        featureSet.forEach(features::refreshFeature);

        ServerCheckInTest.await(() -> notSupported.contains("DisableCamera"));
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(notSupported.contains("DisableClipboard"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
