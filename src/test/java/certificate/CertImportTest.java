package certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.keystore.CertificateProvisioning;


import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * "certimport" on an Android Enterprise device owner: the CA certificate file that the script
 * names goes into the device's CA store through the admin (on the payload pipeline's thread), and
 * the file is deleted; "certdelete" with its issuer and serial number takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = CaCertStoreShadow.class)
public class CertImportTest {
    /** A self-signed EC root, CN=Test Root CA, serial 17DD4F43514F1ABE9BA73E1F9860947F63649141. */
    public static final String CA = "MIIBgjCCASmgAwIBAgIUF91PQ1FPGr6bpz4fmGCUf2NkkUEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMB4XDTI2MTIxNjEwMjgyOFoXDTM2MTIxMzEwMjgyOFowFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAElaPHh9FIR2aO56YqgJgqrQSo83LUilLpA28Lx9/qz4jVbWjgWsBr0C0xo0LFKxIrAkew+615GQp33yEQvKeOA6NTMFEwHQYDVR0OBBYEFAoArmZcm0wFkTnI4A0pEu8WuJ61MB8GA1UdIwQYMBaAFAoArmZcm0wFkTnI4A0pEu8WuJ61MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgD/GHhBLwUDlXDIGy4YSNFplQVxfrVJWz2q8nkmYtjsoCIBimuMucrFH1sSb6rT6I2sBhzLumVlVAbSVX9Aj6Ekge";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aCaCertificateIsImportedAndDeleted() throws Exception {
        byte[] ca = Base64.getDecoder().decode(CA);
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), ca);
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);

        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        List<byte[]> installed = dpm.getInstalledCaCerts(admin);
        assertEquals(1, installed.size());
        assertArrayEquals(ca, installed.get(0));
        assertFalse(file.exists());

        assertEquals(ScriptResult.OK, scripts.execute("certdelete -issuer \"CN=Test Root CA\" -sn 17DD4F43514F1ABE9BA73E1F9860947F63649141"));
        agent.awaitPipeline();
        assertTrue(dpm.getInstalledCaCerts(admin).isEmpty());
    }

    /**
     * On a Samsung device owner (CertificateModule2, the registry's choice there) the CA goes into Knox's key store
     * (Android 10's certificate installer, no screen lock needed), and certdelete takes it out of it.
     */
    @Test
    public void aCaCertificateIsImportedIntoKnoxOnASamsungDeviceOwner() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        byte[] ca = Base64.getDecoder().decode(CA);
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), ca);
        ScriptService scripts = agent.get(ScriptService.class);
        CertificateProvisioning knox = agent.get(CertificateProvisioning.class);

        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        List<CertificateInfo> installed = knox.getCertificatesFromKeystore(7);
        assertEquals(1, installed.size());
        assertArrayEquals(ca, installed.get(0).getCertificate().getEncoded());
        assertFalse(file.exists());

        assertEquals(ScriptResult.OK, scripts.execute("certdelete -issuer \"CN=Test Root CA\" -sn 17DD4F43514F1ABE9BA73E1F9860947F63649141"));
        agent.awaitPipeline();
        assertTrue(knox.getCertificatesFromKeystore(7).isEmpty());
    }

    /** The same certificate imported twice is one row of the agent's certificate inventory, and its removal leaves none. */
    @Test
    public void aCertificateImportedTwiceIsListedOnce() throws Exception {
        File file = new File(agent.application().getFilesDir(), "root.cer");
        ScriptService scripts = agent.get(ScriptService.class);
        CertificateDataSource inventory = agent.get(CertificateDataSource.class);
        for (int i = 0; i < 2; i++) {
            Files.write(file.toPath(), Base64.getDecoder().decode(CA));
            assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
            agent.awaitPipeline();
        }
        assertEquals(1, inventory.getCertificates().size());

        assertEquals(ScriptResult.OK, scripts.execute("certdelete -issuer \"CN=Test Root CA\" -sn 17DD4F43514F1ABE9BA73E1F9860947F63649141"));
        agent.awaitPipeline();
        assertTrue(inventory.getCertificates().isEmpty());
    }
}
