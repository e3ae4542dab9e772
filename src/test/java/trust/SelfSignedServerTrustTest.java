package trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.ssl.TrustManagerStrategy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server (the enrolment screen's typed address) whose chain is one self-signed certificate:
 * the UNIFIED trust manager refuses it as untrusted, so its failure reporter (the trust dialog)
 * is reached, instead of failing the handshake on the chain's index.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfSignedServerTrustTest {
    /** A self-signed EC certificate, CN=Test Root CA (as ReloadRootCaTest's). */
    private static final String SELF_SIGNED = "MIIBgjCCASmgAwIBAgIUF91PQ1FPGr6bpz4fmGCUf2NkkUEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMB4XDTI2MTIxNjEwMjgyOFoXDTM2MTIxMzEwMjgyOFowFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAElaPHh9FIR2aO56YqgJgqrQSo83LUilLpA28Lx9/qz4jVbWjgWsBr0C0xo0LFKxIrAkew+615GQp33yEQvKeOA6NTMFEwHQYDVR0OBBYEFAoArmZcm0wFkTnI4A0pEu8WuJ61MB8GA1UdIwQYMBaAFAoArmZcm0wFkTnI4A0pEu8WuJ61MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgD/GHhBLwUDlXDIGy4YSNFplQVxfrVJWz2q8nkmYtjsoCIBimuMucrFH1sSb6rT6I2sBhzLumVlVAbSVX9Aj6Ekge";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aLoneSelfSignedCertificateIsRefusedAsUntrusted() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED)));
        X509TrustManager trustManager = agent.get(TlsTrustManagerProvider.class)
                .create("127.0.0.1", TrustManagerStrategy.UNIFIED);
        assertEquals(RootedChainTrustManager.class, trustManager.getClass());
        try {
            trustManager.checkServerTrusted(new X509Certificate[] {cert}, "ECDHE_ECDSA");
            fail("a self-signed server certificate was trusted");
        } catch (CertificateException refused) {
            assertEquals("Certificate with Issuer: CN=Test Root CA and Subj: CN=Test Root CA is not trusted",
                    refused.getMessage());
        }
    }
}
