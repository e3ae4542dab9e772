/*
 * Detects the companion setup from the app's CompanionAgent meta-data flag instead of the
 * manufacturer, with supported and detected models fixed to COMPANION_MANAGED_PROFILE.
 */
package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

public class CompanionMdmDetector extends BaseMdmDetector {
    private final MetaDataReader metaDataReader;

    public CompanionMdmDetector(Context context, MetaDataReader metaDataReader) {
        super(context, Vendor2.COMPANION);
        this.metaDataReader = metaDataReader;
    }

    private final boolean isCompanionAgentEnabled() {
        // A missing entry defaults to 0, and the value is trimmed before comparing, so " 1 "
        // enables the agent while "true" or "2" do not.
        String companionFlag = this.metaDataReader.getMetaData("CompanionAgent").or("0");
        return "1".equals(kotlin.text.StringsKt.trim(companionFlag).toString());
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean isRunningOnStub) {
        return DeviceModel2.COMPANION_MANAGED_PROFILE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean isRunningOnStub) {
        return isCompanionAgentEnabled();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean isRunningOnStub) {
        return EnumSet.of(DeviceModel2.COMPANION_MANAGED_PROFILE);
    }
}
