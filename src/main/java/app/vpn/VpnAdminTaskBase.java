/*
 * Base admin feature whose subclasses apply VPN profiles. applyProfilesAsync wraps the call to the
 * subclass's applyProfiles in a task and hands it to the pipeline inside an admin task that
 * carries the current admin context.
 */
package app.vpn;

import java.util.Collection;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import app.feature.PayloadExecutor;
import app.feature.ReportingAdminFeature;
import app.settings.SectionPayload;
import execution.DefaultsMarker;
import execution.Pipeline;
import execution.SimpleTask;

public abstract class VpnAdminTaskBase extends ReportingAdminFeature {
    private final Pipeline pipeline;

    protected VpnAdminTaskBase(AdminContext adminContext, Pipeline pipeline, PayloadExecutor payloadExecutor, SectionPayload sectionPayload) {
        super(adminContext, pipeline, payloadExecutor, sectionPayload);
        this.pipeline = pipeline;
    }

    @DefaultsMarker
    protected void applyProfilesAsync(final Collection<VpnProfile> profiles) {
        // The task holds a reference to the caller's collection rather than a copy. Changes made
        // to it before the task runs are seen by applyProfiles.
        SimpleTask task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                applyProfiles(profiles);
            }
        };
        pipeline.execute(new AdminTask<>(task, getAdminContext()));
    }

    protected abstract void applyProfiles(final Collection<VpnProfile> profiles);
}
