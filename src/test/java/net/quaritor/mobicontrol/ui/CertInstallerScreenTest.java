package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.Intent;
import android.security.KeyChain;

import app.script.ScriptResult;
import app.script.ScriptService;

import certificate.CertificateRepository2;
import certificate.PendingCertStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.widget.ListView;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;

/**
 * "certimport" of a certificate on the plain device: the vendor installer opens the certificate
 * installer screen by its action, which hands the queued certificate to the system installer; when
 * that reports success, the certificate is recorded and leaves the queue, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CertInstallerScreenTest {
    /** A self-signed EC root (CertImportTest's). */
    private static final String CA = "MIIBgjCCASmgAwIBAgIUF91PQ1FPGr6bpz4fmGCUf2NkkUEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMB4XDTI2MTIxNjEwMjgyOFoXDTM2MTIxMzEwMjgyOFowFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAElaPHh9FIR2aO56YqgJgqrQSo83LUilLpA28Lx9/qz4jVbWjgWsBr0C0xo0LFKxIrAkew+615GQp33yEQvKeOA6NTMFEwHQYDVR0OBBYEFAoArmZcm0wFkTnI4A0pEu8WuJ61MB8GA1UdIwQYMBaAFAoArmZcm0wFkTnI4A0pEu8WuJ61MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgD/GHhBLwUDlXDIGy4YSNFplQVxfrVJWz2q8nkmYtjsoCIBimuMucrFH1sSb6rT6I2sBhzLumVlVAbSVX9Aj6Ekge";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void certimportOpensTheInstaller() throws Exception {
        byte[] ca = Base64.getDecoder().decode(CA);
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), ca);
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        assertEquals(GenericAndroidCertInstallerActivity.class.getName(),
                agent.application().getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        opened.setClass(agent.application(), GenericAndroidCertInstallerActivity.class);

        GenericAndroidCertInstallerActivity screen =
                Robolectric.buildActivity(GenericAndroidCertInstallerActivity.class, opened).setup().get();
        ShadowActivity.IntentForResult install = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertArrayEquals(ca, install.intent.getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE));

        Shadows.shadowOf(screen).receiveResult(install.intent, Activity.RESULT_OK, null);
        assertTrue(agent.get(PendingCertStore.class).loadAll().isEmpty());
        assertEquals(1, agent.get(CertificateRepository2.class).getCertificates().size());
        assertTrue(screen.isFinishing());
    }

    /**
     * The user leaves the installer screen before the system installer answers: the certificate
     * stays queued and waits as the "Certificates" pending action; opened from the pending actions
     * screen (CertificatePendingActionService), it opens the installer screen again.
     */
    @Test
    public void aLeftInstallWaitsAsAPendingAction() throws Exception {
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), Base64.getDecoder().decode(CA));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(agent.application()).getNextStartedActivity();
        opened.setClass(agent.application(), GenericAndroidCertInstallerActivity.class);
        ActivityController<GenericAndroidCertInstallerActivity> screen =
                Robolectric.buildActivity(GenericAndroidCertInstallerActivity.class, opened).setup();
        screen.pause().stop().destroy();

        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertEquals(1, pending.getActionsByType2(PendingActionType.INSTALL_CERTIFICATE).size());
        assertEquals(1, agent.get(PendingCertStore.class).loadAll().size());

        PendingActionActivity actions = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView rows = actions.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PendingAction) rows.getItemAtPosition(i)).getType() == PendingActionType.INSTALL_CERTIFICATE) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        while (Shadows.shadowOf(agent.application()).getNextStartedActivity() != null) {
            // what the start opened before: not this action's
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);

        // the action installs on the agent's executor: wait for the installer screen's intent
        Intent again = null;
        for (int i = 0; i < 400 && again == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(agent.application()).getNextStartedActivity();
            if (next != null && "net.quaritor.mobicontrol.CERTIFICATE_INSTALL".equals(next.getAction())) {
                again = next;
            } else if (next == null) {
                Thread.sleep(50);
            }
        }
        assertEquals(GenericAndroidCertInstallerActivity.class.getName(),
                agent.application().getPackageManager().resolveActivity(again, 0).activityInfo.name);
    }
}
