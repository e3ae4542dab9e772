package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.RecoverySystem;

import java.io.File;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

/**
 * install_system_update on an Elo device whose agent carries the platform signature
 * (EloDeviceModule): the update file is verified before it is applied, and a file that can't be
 * read fails the verification, which the server hears of as the updater's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EloSystemUpdateTest.PlatformSignedElo.class)
public class EloSystemUpdateTest {
    public static class PlatformSignedElo extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Elo Touch Solutions");
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {platformKey};
            shadowOf(getPackageManager()).installPackage(platform);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {platformKey};
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUpdateFileThatFailsItsVerificationReachesTheServer() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));
        File missing = new File(agent.application().getFilesDir(), "update.zip");

        assertEquals(ScriptResult.OK, scripts.execute("install_system_update " + missing.getPath()));
        String expected = "java.io.FileNotFoundException: " + missing.getPath();
        for (int i = 0; i < 1000 && !containsPrefix(sent, expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), containsPrefix(sent, expected));
    }

    /** RecoverySystem as the platform runs it: the hashing reports 100, and only then is the digest compared. */
    @Implements(RecoverySystem.class)
    public static class DigestCheckingRecoverySystem {
        static volatile boolean digestMatches;

        @Implementation
        protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener, File certs)
                throws SignatureException {
            listener.onProgress(100);
            if (!digestMatches) {
                throw new SignatureException("signature digest verification failed");
            }
        }
    }

    /** A file whose digest does not match its signature is not applied; one that matches is. */
    @Test
    @Config(shadows = DigestCheckingRecoverySystem.class)
    public void onlyAVerifiedUpdateFileIsApplied() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        DigestCheckingRecoverySystem.digestMatches = false;
        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/ota/tampered.zip"));
        for (int i = 0; i < 1000 && !containsPrefix(sent, "java.security.SignatureException"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), containsPrefix(sent, "java.security.SignatureException"));
        assertFalse(appliedPaths().toString(), appliedPaths().contains("/sdcard/ota/tampered.zip"));

        DigestCheckingRecoverySystem.digestMatches = true;
        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/ota/signed.zip"));
        for (int i = 0; i < 1000 && !appliedPaths().contains("/sdcard/ota/signed.zip"); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("/sdcard/ota/signed.zip"), appliedPaths());
    }

    private List<String> appliedPaths() {
        List<Intent> broadcasts = shadowOf(agent.application()).getBroadcastIntents();
        List<String> paths = new ArrayList<>();
        synchronized (broadcasts) {
            for (Intent intent : broadcasts) {
                if ("android.intent.action.APPLY_OTA".equals(intent.getAction())) {
                    paths.add(intent.getStringExtra("otapath"));
                }
            }
        }
        return paths;
    }

    private static boolean containsPrefix(List<String> texts, String prefix) {
        synchronized (texts) {
            return texts.stream().anyMatch(text -> text != null && text.startsWith(prefix));
        }
    }
}
