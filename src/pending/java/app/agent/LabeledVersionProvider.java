/*
 * Supplies AgentVersion through the base provider and adds a label from a string resource. The
 * label is added when the device configuration has the Samsung ELM type or when
 * deviceState.isAfwPackage() is true.
 */
package app.agent;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.afw.AfwPackageChecker;
import app.policy.AgentConfiguration;
import app.policy.DeviceModel2;
import app.resources2.LabelResources;

/**
 * Creates an AgentVersion that is labeled according to the agent's configuration.
 */
public class LabeledVersionProvider extends AgentVersionProvider {
    private final Context context;
    private final AfwPackageChecker deviceState;
    private final AgentConfiguration agentConfiguration;

    @Inject
    public LabeledVersionProvider(AfwPackageChecker deviceState, AgentConfiguration agentConfiguration, Context context) {
        this.deviceState = deviceState;
        this.agentConfiguration = agentConfiguration;
        this.context = context;
    }

    private Optional<String> appendLabel(String label, int resourceId) {
        // When the base label is empty, the result starts with a space, for example " (resource
        // text)".
        return Optional.of(String.format("%s (%s)", label, context.getString(resourceId)));
    }

    @Override
    protected Optional<String> getLabel() {
        String label = super.getLabel().or("");

        // Checked first, so a Samsung ELM configuration wins even when the AFW package check is
        // also true.
        if (agentConfiguration.getDeviceConfiguration().hasType(DeviceModel2.SAMSUNG_ELM)) {
            return appendLabel(label, LabelResources.themeResourceId);
        } else if (deviceState.isAfwPackage()) {
            return appendLabel(label, LabelResources.colorResourceId);
        }

        // The label is present but possibly empty, unlike the base provider's absent label.
        return Optional.of(label);
    }
}
