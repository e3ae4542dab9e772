package net.quaritor.mobicontrol.knox.smartcard;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.inject.Injector;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.BundleSerializer;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a Samsung Knox device with the legacy enterprise SDK (the registry's modules for it, among them
 * SamsungKnoxCacEmailModule: the agent can't be started as a Samsung device on Robolectric), Knox's result for an e-mail account it added reaches the bus as
 * ElmBroadcastRelay puts it there; the agent then makes Knox's smart card requirement of that
 * account what the server's POP/IMAP configuration says (its CacAuth flag): turned on for an account
 * configured with it, turned off for one configured without it.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxSmartCardEmailTest {
    private static final String ACCOUNT_ADDED = "edm.intent.action.EMAIL_ACCOUNT_ADD_RESULT";

    /** Knox's broadcast for the added account, as ElmBroadcastRelay posts it. */
    private static Message2 accountAdded(String address) {
        Intent intent = new Intent(ACCOUNT_ADDED).putExtra("email_id", address);
        return Message2.create(intent.getAction(), null, BundleSerializer.toMap(intent.getExtras()));
    }

    @Test
    public void anAddedAccountsSmartCardRequirementFollowsItsConfiguration() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector(true);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("EmailConfig", "accountCount"), StorageValue.of(2));
        settings.setValue(SettingsKey.of("EmailConfig", "id").withIndex(0), StorageValue.of("imap-cac"));
        settings.setValue(SettingsKey.of("EmailConfig", "type").withIndex(0), StorageValue.of("I"));
        settings.setValue(SettingsKey.of("EmailConfig", "address").withIndex(0), StorageValue.of("cac@corp.example"));
        settings.setValue(SettingsKey.of("EmailConfig", "CacAuth").withIndex(0), StorageValue.of(true));
        settings.setValue(SettingsKey.of("EmailConfig", "id").withIndex(1), StorageValue.of("imap-plain"));
        settings.setValue(SettingsKey.of("EmailConfig", "type").withIndex(1), StorageValue.of("I"));
        settings.setValue(SettingsKey.of("EmailConfig", "address").withIndex(1), StorageValue.of("plain@corp.example"));
        settings.setValue(SettingsKey.of("EmailConfig", "CacAuth").withIndex(1), StorageValue.of(false));
        SmartCardEmailPolicy knox = injector.getInstance(SmartCardEmailPolicy.class);
        // on Knox's side the first account doesn't require the card, the second does
        knox.requireCredentials("cac@corp.example", false);
        knox.requireCredentials("plain@corp.example", true);
        // the provider's production stage creates the singleton listener at the start
        injector.getInstance(KnoxEmailAccountCreationListener.class);
        MessageBus bus = injector.getInstance(MessageBus.class);

        bus.sendMessage(accountAdded("cac@corp.example"));
        ServerCheckInTest.await(() -> knox.isCredentialRequired("cac@corp.example"));

        bus.sendMessage(accountAdded("plain@corp.example"));
        ServerCheckInTest.await(() -> !knox.isCredentialRequired("plain@corp.example"));
        assertTrue(knox.isCredentialRequired("cac@corp.example"));
    }
}
