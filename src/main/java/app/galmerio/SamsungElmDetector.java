/*
 * Works out Samsung Knox models for the ELM agent. getDetectedMdms does the main work: it blocks
 * detection off the stub unless the ElmAgent meta-data flag is 1, resolves the Knox level, and,
 * when the agent is on, adds SAMSUNG_ELM plus the extra Knox versions. isDetected only asks
 * whether that set holds anything other than INCOMPATIBLE, and the same flag also switches the
 * policy key.
 */
package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.function.Function1;
import strings.StringKey;
import app.stream.FluentStream;

public class SamsungElmDetector extends BaseMdmDetector {

    private static final String ELM_AGENT_KEY = "ElmAgent";

    private final KnoxApiLevelDetector elmMdmResolver;
    private final KnoxVersionDetector elmExtraMdmsProvider;
    private final MetaDataReader metaDataReader;

    public SamsungElmDetector(final Context context,
                              final KnoxApiLevelDetector knoxApiLevelResolver,
                              final KnoxVersionDetector knoxVersionProvider,
                              final MetaDataReader metaDataReader) {
        super(context, Vendor2.SAMSUNG);

        this.elmMdmResolver = knoxApiLevelResolver;
        this.elmExtraMdmsProvider = knoxVersionProvider;
        this.metaDataReader = metaDataReader;
    }

    private Set<DeviceModel2> getExtraMdms() {
        return elmExtraMdmsProvider.getSupportedVersions();
    }

    /**
     * Anything other than INCOMPATIBLE counts as compatible, including NONE.
     */
    public static boolean isCompatible(final DeviceModel2 deviceModel) {
        return DeviceModel2.INCOMPATIBLE != deviceModel;
    }

    private boolean isElmAgentEnabled() {
        final String agentElmFlag = metaDataReader.getMetaData(ELM_AGENT_KEY).or("0");

        return "1".equals(agentElmFlag);
    }

    private boolean isIncompatibleWith(final DeviceModel2 deviceModel) {
        return isElmAgentEnabled() && !isCompatible(deviceModel);
    }

    /**
     * Blocked only when off the stub with the agent flag off; on the stub, detection proceeds even
     * without the flag.
     */
    private boolean isElmBlocked(final boolean isRunningOnStub) {
        return !isRunningOnStub && !isElmAgentEnabled();
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        DeviceModel2 knoxVersion = elmMdmResolver.resolveMdm();
        return knoxVersion.listSupportedMdms();
    }

    @Override
    public StringKey getPolicy() {
        if (isElmAgentEnabled()) {
            return StringKey.ELM_AGENT_NOT_COMPATIBLE_WITH_LOWER_MDM;
        }
        return super.getPolicy();
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        return FluentStream.of(getDetectedMdms(isRunningOnStub))
                .anyMatch(new Function1<Boolean, DeviceModel2>() {
                    @Override
                    public Boolean invoke(DeviceModel2 deviceModel2) {
                        return deviceModel2 != DeviceModel2.INCOMPATIBLE;
                    }
                });
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        // Example: not on the stub with flag 0 gives {INCOMPATIBLE}, so isDetected returns false.
        if (isElmBlocked(isRunningOnStub)) {
            return EnumSet.of(DeviceModel2.INCOMPATIBLE);
        }

        final DeviceModel2 knoxVersion = elmMdmResolver.resolveMdm();

        // With the flag on, an INCOMPATIBLE Knox level rejects everything; with the flag off,
        // INCOMPATIBLE passes through as the set's only member.
        if (isIncompatibleWith(knoxVersion)) {
            return EnumSet.of(DeviceModel2.INCOMPATIBLE);
        }

        final Set<DeviceModel2> devicesElm = new HashSet<>();
        devicesElm.add(knoxVersion);
        // Example: with the flag on and a compatible level M, the set holds M, SAMSUNG_ELM and
        // every extra version; with the flag off it holds just M.
        if (isCompatible(knoxVersion) && isElmAgentEnabled()) {
            devicesElm.add(DeviceModel2.SAMSUNG_ELM);
            final Set<DeviceModel2> extraMdms = getExtraMdms();
            devicesElm.addAll(extraMdms);
        }
        // copyOf on a plain collection fails when the collection is empty, which cannot happen
        // here because knoxVersion is always added.
        return EnumSet.copyOf(devicesElm);
    }
}
