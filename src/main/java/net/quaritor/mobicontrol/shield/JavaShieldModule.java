/*
 * Guice bindings for the shield's storage classes, snapshot items and web service client, plus two
 * named string maps. The storage classes and the items added through the snapshot item binder are
 * singletons. The antivirus response type is linked to its Bd implementation without a scope. One
 * named map pairs "activation" and "deactivation" with API paths, and the other pairs production
 * and debug keys with base URLs. Both maps are wrapped unmodifiable before binding, so the code
 * that receives them cannot change them.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseSnapshotItem;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineSnapshotItem;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineStorage;
import net.quaritor.mobicontrol.shield.scan.AntivirusScanDataItem;
import net.quaritor.mobicontrol.shield.scan.ScanItem;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;
import net.quaritor.mobicontrol.webserviceclient.WebserviceClient;
import net.quaritor.mobicontrol.webserviceclient.bd.BdSsAntivirusResponse;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("shield-java")
public class JavaShieldModule extends BaseBindingsModule {

    /**
     * Initial capacity of the endpoint map, matching the two entries put into it below.
     */
    private static final int SOTI_SERVICES_ENDPOINT_MAP_SIZE = 2;

    @Override
    protected void configure() {

        bind(ScanStorage.class).in(Singleton.class);
        // Each addBinding call adds another snapshot item class to the binder instead of replacing
        // an earlier one.
        getSnapshotItemBinder().addBinding().to(ScanItem.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(AntivirusScanDataItem.class).in(Singleton.class);
        bind(WebserviceClient.class).in(Singleton.class);

        bind(AntivirusLicenseStorage.class).in(Singleton.class);
        // No scope is given here, so each injection of SsAntivirusResponse can receive a new
        // BdSsAntivirusResponse.
        bind(SsAntivirusResponse.class).to(BdSsAntivirusResponse.class);
        getSnapshotItemBinder().addBinding().to(AntivirusLicenseSnapshotItem.class).in(Singleton.class);
        bind(QuarantineStorage.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(QuarantineSnapshotItem.class).in(Singleton.class);

        final Map<String, String> sotiServices = new HashMap<>(SOTI_SERVICES_ENDPOINT_MAP_SIZE);
        sotiServices.put("activation", "/LantaViaAntivirus/api/Activate");
        sotiServices.put("deactivation", "/LantaViaAntivirus/api/Deactivate");
        // The anonymous TypeLiteral subclass keeps the generic Map<String, String> type, which
        // Map.class would erase. The name annotation keeps this map apart from the other
        // Map<String, String> bound below.
        bind(new TypeLiteral<Map<String, String>>() {
        }).annotatedWith(Names.named("sotiservicesEndpoints")).toInstance(Collections.unmodifiableMap(sotiServices));

        Map<String, String> sotiServicesBaseUris = new HashMap<>();
        // The helper fills this map before it is wrapped, so the bound map holds the base URLs
        // under the fixed keys PRODUCTION_URL and DEBUG_URL.
        configureBdSotiServicesUris(sotiServicesBaseUris);
        bind(new TypeLiteral<Map<String, String>>() {
        }).annotatedWith(Names.named("mobicontrolservices")).toInstance(Collections.unmodifiableMap(sotiServicesBaseUris));
    }

    private static void configureBdSotiServicesUris(final Map<String, String> endpoints) {
        endpoints.put("PRODUCTION_URL", "https://services.example");
        endpoints.put("DEBUG_URL", "https://services-test.example");
    }
}
