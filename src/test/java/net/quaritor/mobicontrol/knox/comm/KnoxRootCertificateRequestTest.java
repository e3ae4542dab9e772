package net.quaritor.mobicontrol.knox.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.samsung.android.knox.keystore.CertificateProvisioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.util.Log;
import android.os.Looper;
import app.modules.ActionBindingsInstaller;
import app.modules.AggregateModule;
import app.modules.AlertBindingsInstaller;
import app.modules.ModuleBundle;
import app.modules.InstanceBindingModule;
import app.modules.ModuleVisitor;
import app.policy.AgentConfiguration;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.RcStateListener;
import app.wifi.WifiProfileFactory;
import com.google.inject.AbstractModule;
import com.samsung.android.knox.net.wifi.WifiAdminProfile;
import wifi.toggle.ToggleManagerModule;
import app.vpn.AnyConnectVpnModule;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import comm.handlers.CommandHandler;
import comm.messages.AttestationRequestType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.mobicontrol.ModuleRegistryFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.start.AgentStart;
import garvanix.StubApplicationStateWrapper;

import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * The server's general request (message 38) for the root certificate list on a Samsung Knox 3.3
 * device: the handler that the registry's Knox modules bind for it answers with the CA
 * certificates that Knox trusts (the agent can't be started as a Samsung device on Robolectric); the
 * "__knox_cert" script command writes that list, or the certificate of an issuer and serial, to the agent's log.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxRootCertificateRequestTest {
    /** A self-signed EC root, CN=Test Root CA, serial 17DD4F43514F1ABE9BA73E1F9860947F63649141. */
    private static final String CA = "MIIBgjCCASmgAwIBAgIUF91PQ1FPGr6bpz4fmGCUf2NkkUEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMB4XDTI2MTIxNjEwMjgyOFoXDTM2MTIxMzEwMjgyOFowFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAElaPHh9FIR2aO56YqgJgqrQSo83LUilLpA28Lx9/qz4jVbWjgWsBr0C0xo0LFKxIrAkew+615GQp33yEQvKeOA6NTMFEwHQYDVR0OBBYEFAoArmZcm0wFkTnI4A0pEu8WuJ61MB8GA1UdIwQYMBaAFAoArmZcm0wFkTnI4A0pEu8WuJ61MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgD/GHhBLwUDlXDIGy4YSNFplQVxfrVJWz2q8nkmYtjsoCIBimuMucrFH1sSb6rT6I2sBhzLumVlVAbSVX9Aj6Ekge";

    @Test
    public void theRootCertificateListHoldsTheCertificatesKnoxTrusts() throws Exception {
        Injector injector = knoxInjector();
        injector.getInstance(CertificateProvisioning.class)
                .installCertificateToKeystore("CERT", Base64.getDecoder().decode(CA), "root", null, 1);
        Map<AttestationRequestType, CommandHandler> handlers =
                injector.getInstance(Key.get(new TypeLiteral<Map<AttestationRequestType, CommandHandler>>() { }));

        GeneralReqMsg request = new GeneralReqMsg();
        request.setRequestType(AttestationRequestType.GET_ROOT_CERTIFICATE_LIST);
        GeneralReqMsg reply = (GeneralReqMsg) handlers.get(AttestationRequestType.GET_ROOT_CERTIFICATE_LIST).handle(request);

        String list = reply.getDataBuffer().readString();
        // subject, serial, issuer, validity: the certificate's storage key
        assertTrue(list, list.startsWith("CERT1=\"CN=Test Root CA@@17DD4F43514F1ABE9BA73E1F9860947F63649141@@CN=Test Root CA@@"));
        assertFalse(list, list.contains("CERT2"));
        assertEquals(AttestationRequestType.GET_ROOT_CERTIFICATE_LIST, reply.getRequestType());

        // "__knox_cert" writes the same list to the agent's log, or looks one certificate up by issuer and serial
        ScriptService scripts = injector.getInstance(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("__knox_cert"));
        assertTrue(logged(Log.INFO, " CERT1=CN=Test Root CA@@17DD4F43514F1ABE9BA73E1F9860947F63649141@@CN=Test Root CA@@"));
        assertEquals(ScriptResult.OK, scripts.execute("__knox_cert \"Test Root CA\" 17dd4f43514f1abe9ba73e1f9860947f63649141"));
        assertTrue(logged(Log.INFO, "Found certificate"));
        assertEquals(ScriptResult.OK, scripts.execute("__knox_cert \"Test Root CA\" 17dd4f43514f1abe9ba73e1f9860947f63649142"));
        assertTrue(logged(Log.WARN, "Certificate not found for issuer=Test Root CA and sn=17dd4f43514f1abe9ba73e1f9860947f63649142"));
    }

    /** Whether KnoxCertListCommand wrote this line to the log (through logcat) at this level. */
    private static boolean logged(int level, String line) {
        return ShadowLog.getLogs().stream().anyMatch(entry -> entry.type == level
                && String.valueOf(entry.msg).contains("[KnoxCertListCommand] " + line));
    }

    /**
     * The server's request for one root certificate, by issuer and serial (the issuer's common name, as the agent
     * keys certificates everywhere): the reply carries the certificate Knox trusts (the serial in any case), or none
     * when no trusted certificate has that serial.
     */
    @Test
    public void theRootCertificateRequestGetsTheCertificateNamed() throws Exception {
        Injector injector = knoxInjector();
        byte[] ca = Base64.getDecoder().decode(CA);
        injector.getInstance(CertificateProvisioning.class).installCertificateToKeystore("CERT", ca, "root", null, 1);
        CommandHandler handler = injector.getInstance(Key.get(new TypeLiteral<Map<AttestationRequestType, CommandHandler>>() { }))
                .get(AttestationRequestType.GET_ROOT_CERTIFICATE);

        SerialBuffer reply = replyData(handler, "17dd4f43514f1abe9ba73e1f9860947f63649141");
        assertArrayEquals(ca, reply.readByteArray());

        assertEquals(0, replyData(handler, "17DD4F43514F1ABE9BA73E1F9860947F63649142").readCount());
    }

    /** The reply's data to the request for the test root's certificate by this serial, as the server reads it. */
    private static SerialBuffer replyData(CommandHandler handler, String serial) throws Exception {
        SerialBuffer data = new SerialBuffer();
        KeyValueStore names = new KeyValueStore();
        names.putString("Issuer", "Test Root CA");
        names.putString("Serial", serial);
        data.writeString(names.serialize());
        data.rewind();
        GeneralReqMsg request = new GeneralReqMsg().copyWith(data);
        request.setRequestType(AttestationRequestType.GET_ROOT_CERTIFICATE);
        SerialBuffer reply = ((GeneralReqMsg) handler.handle(request)).getDataBuffer();
        reply.rewind();
        return reply;
    }

    /**
     * The injector of the modules that the registry chooses for a Knox 3.3 device (MDM 5.7, ELM), as the agent's
     * provider builds it.
     */
    public static Injector knoxInjector() {
        return knoxInjector(false);
    }

    /** The same device, with or without the legacy enterprise SDK (samsungLegacy, which the MDM log modules ask for). */
    public static Injector knoxInjector(boolean samsungLegacy) {
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_ELM);
        ApiConfiguration device = new ApiConfiguration(Vendor2.SAMSUNG, 30, true, true, samsungLegacy,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        // A binding that this job does not use and other parts hold: the Knox Wi-Fi profile factory (bound
        // nowhere yet).
        return injectorFor(device, new AbstractModule() {
            @Override
            protected void configure() {
                bind(new TypeLiteral<WifiProfileFactory<WifiAdminProfile>>() { }).toInstance(settings -> null);
            }
        });
    }

    /**
     * The injector of the modules that the registry chooses for a Samsung device owner (Android Enterprise fully
     * managed) whose Knox API level gives MDM 5, with Knox 3.3 and ELM: the Android Enterprise detector reports it
     * as Google's with the Samsung MDMs added. The device has the legacy SDK's "enterprise_policy" service.
     */
    public static Injector samsungDeviceOwnerInjector() {
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("enterprise_policy",
                new android.app.enterprise.EnterpriseDeviceManager(RuntimeEnvironment.getApplication()));
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.SAMSUNG_MDM5,
                DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_ELM);
        ApiConfiguration device = new ApiConfiguration(Vendor2.GOOGLE, 30, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        return injectorFor(device, new AbstractModule() { });
    }

    /** The registry's modules for this device, with the given bindings that other parts hold, as the provider builds them. */
    private static Injector injectorFor(ApiConfiguration device, Module held) {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        // a new device: Knox holds nothing an earlier test of this JVM set
        AgentStart.newKnoxDevice();
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            used.add(module);
        }
        used.add(held);
        used.add(new AndroidCoreModule(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())));
        used.add(new InstanceBindingModule(new RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(RcApi rcApi) { }
        }, new AgentConfiguration(device, new RcConfiguration(RcApi.NONE, Collections.<RcApi>emptyList(), null))));
        used.add(new ToggleManagerModule(toggles));
        // the provider's logging bindings (the program's log dispatcher)
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}
