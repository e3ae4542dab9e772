package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.security.IKeyChainAliasCallback;

import certificate.CertificateDataSource;
import certificate.CertificateMetadata;
import certificate.CertificateOrigin;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An app asks Android for a private key by alias on a fully managed device: the platform asks the device
 * owner's admin receiver (Afw60CertifiedDeviceAdminReceiver and its managed device subclass), which answers
 * with the alias when it names a certificate that the agent installed, and does not answer for any other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PrivateKeyAliasTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDeviceOwnerAnswersWithItsOwnCertificatesAlias() {
        agent.get(CertificateDataSource.class).update(new CertificateMetadata("wifi-user-key", "0a1b2c",
                "CN=device-42", "CN=IssuingCA", new Date(0), new Date(4_000_000_000_000L), CertificateOrigin.MANAGED));
        List<String> answers = new CopyOnWriteArrayList<>();

        choosePrivateKeyAlias("other-key", answers);
        assertEquals(List.of(), answers);

        choosePrivateKeyAlias("wifi-user-key", answers);
        assertEquals(List.of("wifi-user-key"), answers);
    }

    /** The platform's request to the agent's admin receiver, with the key chain's callback. */
    private void choosePrivateKeyAlias(String alias, List<String> answers) {
        IKeyChainAliasCallback.Stub callback = new IKeyChainAliasCallback.Stub() {
            @Override
            public void alias(String chosen) {
                answers.add(chosen);
            }
        };
        Bundle response = new Bundle();
        response.putBinder(DeviceAdminReceiver.EXTRA_CHOOSE_PRIVATE_KEY_RESPONSE, callback);
        Intent intent = new Intent(DeviceAdminReceiver.ACTION_CHOOSE_PRIVATE_KEY_ALIAS)
                .setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class))
                .putExtra(DeviceAdminReceiver.EXTRA_CHOOSE_PRIVATE_KEY_SENDER_UID, 10123)
                .putExtra(DeviceAdminReceiver.EXTRA_CHOOSE_PRIVATE_KEY_URI, Uri.parse("https://intranet.example.com"))
                .putExtra(DeviceAdminReceiver.EXTRA_CHOOSE_PRIVATE_KEY_ALIAS, alias)
                .putExtras(response);
        new DeviceAdminAdapter().onReceive(agent.application(), intent);
    }
}
