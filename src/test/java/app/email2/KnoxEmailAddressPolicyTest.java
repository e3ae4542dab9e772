package app.email2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Injector;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.EmailPolicy;

import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.EmailType;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a Samsung Knox device (the registry's modules for it: the agent can't be started as a Samsung
 * device on Robolectric), an account processor's event that it created the server's Exchange
 * account makes Knox apply the account's forwarding and HTML mail rules to its address; the
 * account's deletion allows both again.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxEmailAddressPolicyTest {

    @Test
    public void theAccountsMailRulesGoToKnoxAndAreLiftedOnDelete() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("XEAS", "accountCount"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("XEAS", "id").withIndex(0), StorageValue.of("eas-1"));
        settings.setValue(SettingsKey.of("XEAS", "emailAddress").withIndex(0), StorageValue.of("user@corp.example"));
        settings.setValue(SettingsKey.of("XEAS", "allowForwarding").withIndex(0), StorageValue.of(false));
        settings.setValue(SettingsKey.of("XEAS", "allowHtml").withIndex(0), StorageValue.of(false));
        injector.getInstance(EmailAccountIdMappingDao.class).insert(new EmailAccountIdMappingBuilder()
                .withMobiControlId("eas-1").withNativeId("7").withAccountType(EmailType.EXCHANGE)
                .withEmailAddress("user@corp.example").build());
        injector.getInstance(HtmlEmailPolicyHandler.class);
        EmailPolicy knox = injector.getInstance(EnterpriseDeviceManager.class).getEmailPolicy();
        MessageBus bus = injector.getInstance(MessageBus.class);

        bus.sendMessage(EmailAccountReceiver.createAccountEvent("create", "XEAS", "user@corp.example"));
        ServerCheckInTest.await(() -> !knox.getAllowHtmlEmail("user@corp.example"));
        assertFalse(knox.getAllowEmailForwarding("user@corp.example"));

        bus.sendMessage(EmailAccountReceiver.createAccountEvent("delete", "XEAS", "user@corp.example"));
        ServerCheckInTest.await(() -> knox.getAllowHtmlEmail("user@corp.example"));
        assertTrue(knox.getAllowEmailForwarding("user@corp.example"));
    }
}
