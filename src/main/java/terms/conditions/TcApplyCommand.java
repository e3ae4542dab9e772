/*
 * Apply-command handler registered under type "TC" that hands the apply to the T&C agent service.
 */
package terms.conditions;

import commands.FeatureApplyHandler;

import javax.inject.Inject;

public class TcApplyCommand extends FeatureApplyHandler {
    static final String TYPE = "TC";

    @Inject
    public TcApplyCommand(final TcAgentService service) {
        super(service);
    }
}
