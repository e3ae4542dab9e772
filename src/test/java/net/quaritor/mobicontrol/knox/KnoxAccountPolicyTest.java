package net.quaritor.mobicontrol.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.modules.ModuleBundle;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.knox.policy.Account;
import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.Knox10EmailAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.Knox30EmailAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.Knox30ExchangeAccountPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * The Knox account policies that the registry chooses for a Samsung device: Knox 3.3 and later
 * drive the accounts through the Knox SDK's policies, earlier Knox versions through the legacy
 * enterprise API; an account added through them reads back through the agent's own Account.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxAccountPolicyTest {
    private final ToggleManager toggleManager = new ToggleManager(new NoOpToggleSource());

    @Test
    public void knoxAccountsGoThroughTheApiOfTheDevicesKnoxVersion() {
        // Before Knox 3.3, on a device with the legacy enterprise API, the legacy API's policies.
        assertTrue(injectorFor(DeviceModel2.SAMSUNG_KNOX30, true).getInstance(EmailAccountPolicy.class)
                instanceof Knox10EmailAccountPolicy);

        Injector injector = injectorFor(DeviceModel2.SAMSUNG_KNOX33, false);
        EmailAccountPolicy email = injector.getInstance(EmailAccountPolicy.class);
        assertTrue(email instanceof Knox30EmailAccountPolicy);

        long id = email.addNewAccount("user@example.com", "imap", "mail.example.com", 993, "user", "secret",
                "smtp", "smtp.example.com", 465, "user", "secret");
        Account account = email.getAccountDetails(id);
        assertEquals("user@example.com", account.getEmailAddress());
        assertEquals("mail.example.com", account.getServer());
        assertEquals("user", account.getUser());
        assertEquals(id, email.getAccountId("user@example.com", "mail.example.com", "user"));
        assertTrue(email.deleteAccount(id));
        assertNull("an account the API no longer holds", email.getAccountDetails(id));

        ExchangeAccountPolicy exchange = injector.getInstance(ExchangeAccountPolicy.class);
        assertTrue(exchange instanceof Knox30ExchangeAccountPolicy);
        long easId = exchange.addNewAccount("Work", "user@example.com", "eas.example.com", "user", 7, 15, true,
                "User", "14.1", "", false, false, "secret", true, false, false, "CORP", "");
        Account eas = exchange.getAccountDetails(easId);
        assertEquals("CORP", eas.getDomain());
        assertEquals("eas.example.com", eas.getServer());
    }

    /**
     * The registry's modules chosen for a Samsung device with the given Knox version: its Knox
     * account policy module with the core module that gives it the enterprise device manager.
     */
    private Injector injectorFor(DeviceModel2 knox, boolean legacy) {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ApiConfiguration device = new ApiConfiguration(Vendor2.SAMSUNG, 30, true, true, legacy,
                Optional.<DeviceModel>absent(), EnumSet.of(knox, DeviceModel2.SAMSUNG_ELM), knox.listSupportedMdms(),
                Collections.<DeviceModel2>emptySet(), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggleManager).getRegistrations()).buildConfiguration(device);
        List<Module> chosen = new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggleManager);
        List<Module> used = new ArrayList<>();
        for (Module module : chosen) {
            String name = module.getClass().getSimpleName();
            if (name.endsWith("AccountPolicyModule") || name.startsWith("Samsung") && name.endsWith("CoreModule") || name.equals("SamsungKnoxPolicyModule") || name.equals("SamsungLegacyModule")) {
                used.add(module);
            }
        }
        return Guice.createInjector(used);
    }
}
