package certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import net.quaritor.mobicontrol.reporting.FeatureReportDao;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;
import wedge.VirtualWedgeScriptTest;

/**
 * "certimport" of a PKCS#12 file on a Honeywell device with the vendor's certificate installer app:
 * the agent hands the file and its password to that app and takes the app's answer broadcast
 * (HoneywellCertificateInstallObserver) as the install's result, which it reports to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VirtualWedgeScriptTest.PlatformSignedHoneywell.class)
public class HoneywellCertInstallTest {
    /** A self-signed EC key pair, CN=Honeywell Test Client, password "secret". */
    private static final String P12 = "MIID+AIBAzCCA6IGCSqGSIb3DQEHAaCCA5MEggOPMIIDizCCASIGCSqGSIb3DQEHAaCCARMEggEPMIIBCzCCAQcGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTMAZvy7+ScBaAOxCkj9CNacCQtqAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEENI8u5j/WaZJ671FlDd07TgEUExYTnXLhHgnpfmFsT07XWiVLnn4uBdUCzagQSeFKbH04LHe/VR4N15mEu1DXyw6/Q04nz0hX0ONk6J6st3suJSUlti/ALLE6vWICQyC6/9jMTgwEwYJKoZIhvcNAQkUMQYeBABoAHcwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzUzNTI3MjU5NjCCAmEGCSqGSIb3DQEHBqCCAlIwggJOAgEAMIICRwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSW+w3XAHflkBQ/xIIfaRBygQ9QhAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEDgWYjTem4QWF6oExTTGnvSAggHQlTsaSfOfwLpaXzQkD7lVhRyOhsRfUWhAxoz9Wz+KUMSs09P8eRxf08Kgv1aD4FBkA4KGjGvNEkBGi6lgceVwseIWjVIjc93l93lE41RFJr8/ZPK80g5NOkAYg52hAR5FfgE/Jja924CYBU0VXTpx8winbO6bEQW33qiCkZeWRVzcAtRNjTOgoQrGsxTDVVGAH9VgAaSU9dej2RmXf7QmuHl+iK2bhkrhymBB/Es+YgBR8YY4rZdC2Gw51EsdosAaN18ObnwmrO2SV61KsWXy0VglxKDv7Lxkeme6eU/p9ZJjx09PkIZ1nPbGG3QWtVyHtul8THebPzcG/4GRqYfkjh8ywAFiXkf6XTx4rNT0iImZzGXef4Sy/wkwb3drour1WSLdVoJTwgpOVEQ+2wfKBJ/+N9kDmMomD/byUEu7cchCZnB/QcgU/nasxyA+vHV69uflWhpqrmQ1cBINRmR7D8BXzIKgV5zP98LsnJPa1ecHWwhGcV0u4EtHdLRc+VphMxX5GJJgL/gytBF5f2RWQq0rv0Zwf4Uu1Dq0LwrNEG8yHaB6ZJi6nNEKdMCYTA+Z7Z6qGDfWWESuOSWPPLn0PI8i2phcDjBrFc/yLiQm28EwTTAxMA0GCWCGSAFlAwQCAQUABCDQ/bz0WtUKbSk/9w3tbScHylid04rkkn0Yaq4j5ABGigQUwhel6vZS8oSyUEeM4uGqislMXpkCAicQ";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theInstallerAppsAnswerIsTheResult() throws Exception {
        PackageInfo installer = new PackageInfo();
        installer.packageName = "com.honeywell.certinstaller";
        installer.applicationInfo = new ApplicationInfo();
        installer.applicationInfo.packageName = installer.packageName;
        installer.applicationInfo.sourceDir = new File(agent.application().getFilesDir(), "installer.apk").getPath();
        shadowOf(agent.application().getPackageManager()).installPackage(installer);
        byte[] p12 = Base64.getDecoder().decode(P12);
        File file = new File(agent.application().getFilesDir(), "client.p12");
        Files.write(file.toPath(), p12);
        ScriptService scripts = agent.get(ScriptService.class);

        // The install waits for the app's answer, so the script runs beside the test.
        CompletableFuture<ScriptResult> result = CompletableFuture.supplyAsync(() -> scripts.execute(
                "certimport -cert \"" + file.getPath() + "\" -ctype pkcs12 -pwd secret"));
        Intent request = null;
        for (int i = 0; i < 2000 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(agent.application()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(request);
        assertEquals("hon.intent.action.installcertification_cs", request.getAction());
        assertEquals("com.honeywell.certinstaller", request.getPackage());
        assertArrayEquals(p12, request.getByteArrayExtra("request_cert_data"));
        assertEquals("secret", request.getStringExtra("request_cert_password"));

        agent.application().sendBroadcast(new Intent("hon.intent.action.installcertification_done")
                .putExtra("response_cert_name", request.getStringExtra("request_cert_name"))
                .putExtra("response_cert_result", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScriptResult.OK, result.get());
        agent.awaitPipeline();

        FeatureReportDescriptor report = null;
        for (FeatureReportDescriptor each : agent.get(FeatureReportDao.class).getPendingBatch()) {
            report = each;
        }
        assertNotNull(report);
        assertEquals(ApplyResult.SUCCESS, report.getFeatureStatus());
    }
}
