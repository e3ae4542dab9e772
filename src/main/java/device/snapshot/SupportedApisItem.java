/*
 * Reports which management APIs are active, both as a comma-separated SupportedApis string in add
 * and as a structured value for SnapshotCollector. getValue pairs the configured MDM ids with the
 * remote-control id and swaps the KNOX34 id for the KNOX33 id. add joins those ids, appends the
 * remote-control id, and appends 1500 when isScreenCaptureSupported holds. That check reads the
 * current remote-control configuration and, on devices with system access, also requires the probe
 * to report restricted. The item takes part in partial snapshots.
 */
package device.snapshot;

import app.galmerio.MdmStatusProbe;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import com.google.gson.annotations.SerializedName;
import app.text.Joiner2;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportedApisItem extends SnapshotItem implements NamedValueProvider<SupportedApisItem.SupportedApisValue> {
    private static final Logger logger = LoggerFactory.getLogger(SupportedApisItem.class);
    private static final String NAME = "SupportedApis";
    /**
     * Extra token appended to the string when screen capture is supported.
     */
    private static final int ANDROID_1500 = 1500;

    private final AgentConfiguration mdmManager;
    private final MdmStatusProbe deviceSettings;

    @Inject
    SupportedApisItem(final AgentConfiguration mdmManager, final MdmStatusProbe probe) {
        this.mdmManager = mdmManager;
        deviceSettings = probe;
    }

    private boolean isScreenCaptureSupported() {
        final RcConfiguration rcConfiguration = mdmManager.getRcConfiguration();
        final RcApi api;
        // An id of 0 is treated as no remote control at all, whatever API the configuration names.
        if (rcConfiguration.getRcId() == 0) {
            api = RcApi.NONE;
        } else {
            api = rcConfiguration.getRcApi();
        }

        // Only the virtual-display, media-projection and Zebra APIs count as screen capture; any
        // other API, including NONE, gives false.
        boolean isScreenCaptureSupported = api == RcApi.VIRTUAL_DISPLAY
                || api == RcApi.ANDROID_MEDIA_PROJECTION
                || api == RcApi.ZEBRA_RC;

        // With system access the result can only be narrowed: a true result stays true only if
        // isRestricted also returns true.
        if (deviceSettings.hasSystemAccess()) {
            isScreenCaptureSupported = isScreenCaptureSupported && deviceSettings.isRestricted();
        }
        return isScreenCaptureSupported;
    }

    /**
     * Edits the set held by the value in place: when the KNOX34 id is present it is removed and
     * the KNOX33 id added, so only the KNOX33 id is reported; a set that already held both ends
     * with just KNOX33.
     */
    private static void removeKnoxMdmId(final SupportedApisValue parts) {
        final Set<String> activeMdms = parts.getActiveMdmIds();
        if (activeMdms.contains(Integer.toString(DeviceModel2.SAMSUNG_KNOX34.getMdmId()))) {
            activeMdms.remove(Integer.toString(DeviceModel2.SAMSUNG_KNOX34.getMdmId()));
            activeMdms.add(Integer.toString(DeviceModel2.SAMSUNG_KNOX33.getMdmId()));
        }
    }

    @Override
    public void add(final KeyValueStore items) {
        final StringBuilder valueBuilder = new StringBuilder();
        Optional<SupportedApisValue> partsOpt = getValue();
        if (partsOpt.isPresent()) {
            SupportedApisValue parts = partsOpt.get();
            // Id order follows the set's iteration order; for ids 10 and 20, remote-control id 5
            // and capture supported the result could be "10,20,5,1500", and an empty set gives
            // ",5".
            valueBuilder.append(Joiner2.on(",").join(SupportedApisValue.getActiveMdmIdsFrom(parts)));
            valueBuilder.append(',');
            valueBuilder.append(parts.getRcId());
            if (isScreenCaptureSupported()) {
                valueBuilder.append(',');
                valueBuilder.append(ANDROID_1500);
            }

            String value = valueBuilder.toString();
            // The comma appended above means the value is never empty here, so whenever getValue
            // is present the entry is written.
            if (!StringUtils.isNullOrEmpty(value)) {
                logger.debug("- valueBuilder: {}", value);
                items.putString(getName(), value);
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Optional<SupportedApisValue> getValue() {
        // The remote-control id is stored as its decimal text, and the id set is taken directly
        // from the configuration before the KNOX swap is applied to it.
        final SupportedApisValue parts = new SupportedApisValue(mdmManager.getApiConfiguration().getMdmIds(), String.valueOf(mdmManager.getRcConfiguration().getRcId()));
        removeKnoxMdmId(parts);
        return Optional.of(parts);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @SuppressWarnings("PMD.DataClass")
    public static final class SupportedApisValue {

        @SerializedName("ActiveMdmIds")
        private final Set<String> activeMdmIds;

        @SerializedName("RcId")
        private final String rcId;

        SupportedApisValue(final Set<String> activeMdmIds, final String rcId) {
            this.activeMdmIds = activeMdmIds;
            this.rcId = rcId;
        }

        /**
         * Static accessor returning a raw Set so add can pass it straight to the joiner.
         */
        static Set getActiveMdmIdsFrom(final SupportedApisValue parts) {
            return parts.activeMdmIds;
        }

        public Set<String> getActiveMdmIds() {
            return activeMdmIds;
        }

        public String getRcId() {
            return rcId;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || SupportedApisValue.class != obj.getClass()) {
                return false;
            }
            final SupportedApisValue other = (SupportedApisValue) obj;
            return Objects.equal(this.rcId, other.rcId) && Objects.equal(this.activeMdmIds, other.activeMdmIds);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.activeMdmIds, this.rcId);
        }
    }

}
