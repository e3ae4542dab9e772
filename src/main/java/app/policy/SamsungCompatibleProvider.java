/*
 * Persists configuration events through an RcSettingsStore and picks the remote-control API for a
 * configuration. Each on* callback writes its event to the store. loadConfiguration reads the
 * store back to adjust the configuration built by MdmConfigurationLoader. buildResult asks the
 * option providers in list order and falls back to a default provider when none offers an API.
 */
package app.policy;

import com.google.common.base.Optional;

import app.remotecontrol.RcDetectionCounter;
import app.rc.RcApiProvider;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static app.policy.ConfigurationUtils.withActiveMdms;
import static app.policy.ConfigurationUtils.withoutMdms;
import static app.policy.DeviceModel2.SAMSUNG_ELM;
import static app.policy.DeviceModel2.SAMSUNG_KNOX1;
import static app.policy.DeviceModel2.SAMSUNG_KNOX2;
import static app.policy.DeviceModel2.SAMSUNG_KNOX22;
import static app.policy.DeviceModel2.SAMSUNG_KNOX23;
import static app.policy.DeviceModel2.SAMSUNG_KNOX24;
import static app.policy.DeviceModel2.SAMSUNG_KNOX30;
import static app.policy.DeviceModel2.SAMSUNG_KNOX32;
import static app.policy.DeviceModel2.SAMSUNG_KNOX321;
import static app.policy.DeviceModel2.SAMSUNG_KNOX33;
import static app.policy.DeviceModel2.SAMSUNG_KNOX34;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;
import static app.policy.RcApi.NONE;

public class SamsungCompatibleProvider extends MdmConfigurationLoader {

    /**
     * When SAMSUNG_ELM is dormant, these five MDM types and the ten Knox types below are treated
     * as dormant too.
     */
    private static final Set<DeviceModel2> samsungMdmTypes = EnumSet.of(SAMSUNG_MDM4, SAMSUNG_MDM401, SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57);
    private static final Set<DeviceModel2> samsungKnoxTypes = EnumSet.of(SAMSUNG_KNOX1, SAMSUNG_KNOX2, SAMSUNG_KNOX22, SAMSUNG_KNOX23, SAMSUNG_KNOX24, SAMSUNG_KNOX30, SAMSUNG_KNOX32, SAMSUNG_KNOX321, SAMSUNG_KNOX33, SAMSUNG_KNOX34);

    private final List<RcApiProvider> profiles;
    private final RcApiProvider fallback;
    /**
     * The store that all five callbacks write to and that loadConfiguration reads from.
     */
    private final RcSettingsStore deviceState;

    public SamsungCompatibleProvider(DeviceState supportedDevices, List<RcApiProvider> options, RcApiProvider fallbackStrategy, RcSettingsStore deviceState) {
        super(supportedDevices);
        this.profiles = options;
        this.fallback = fallbackStrategy;
        this.deviceState = deviceState;
    }

    @Override
    public void onConfigurationSet(ApiConfiguration configuration) {
        deviceState.saveConfiguration(configuration);
    }

    @Override
    public void onRcApiChanged(RcApi rcApi) {
        deviceState.saveRcApi(rcApi);
    }

    @Override
    public void onReset() {
        deviceState.clearRc();
    }

    @Override
    public void onMdmEnabled(DeviceModel2 mdm) {
        // Enabling removes the MDM from the dormant set and disabling adds it, so
        // loadConfiguration stops or starts removing it from the configuration.
        deviceState.removeDormantMdm(mdm);
    }

    @Override
    public void onMdmDisabled(DeviceModel2 mdm) {
        deviceState.addDormantMdm(mdm);
    }

    @Override
    public ApiConfiguration loadConfiguration() {
        ApiConfiguration configuration = super.loadConfiguration();
        Optional<ApiConfiguration> savedConfiguration = deviceState.getActiveConfiguration();
        if (savedConfiguration.isPresent()) {
            // A saved active configuration takes precedence: its active MDMs are applied through
            // withActiveMdms, and the dormant set is not consulted.
            return withActiveMdms(configuration, savedConfiguration.get().getActiveMdms());}
        Set<DeviceModel2> dormantMdms = deviceState.getDormantMdms();
        // Example: a dormant set of just SAMSUNG_ELM grows to sixteen types, ELM plus the five MDM
        // and ten Knox types, before withoutMdms removes them.
        if (dormantMdms.contains(SAMSUNG_ELM)) {
            dormantMdms.addAll(samsungMdmTypes);
            dormantMdms.addAll(samsungKnoxTypes);
        }
        return withoutMdms(configuration, dormantMdms);
    }

    public RcConfiguration buildResult(ApiConfiguration deviceConfiguration, RcDetectionCounter timeLog) {
        // The first match in list order wins. If the first provider returns NONE and the second
        // returns an API, the result uses the second provider's API and its compatible APIs.
        for (RcApiProvider rcApiOption : profiles) {
            RcApi rcApi = rcApiOption.getRcApi(deviceConfiguration);
            if (rcApi != NONE) {
                return new RcConfiguration(rcApi, rcApiOption.getCompatibleRcApis(deviceConfiguration), timeLog);
            }
        }
        // Reached when every provider returns NONE or the list is empty; the fallback's answer is
        // used as it is, even if that answer is NONE.
        return new RcConfiguration(fallback.getRcApi(deviceConfiguration), fallback.getCompatibleRcApis(deviceConfiguration), timeLog);
    }

}
