/*
 * Script command that switches mobile data from its first argument. It maps the controller's
 * boolean reply to OK or FAILED and turns any runtime exception into FAILED.
 */
package connectivity;

import app.script.CommandRunner;
import app.script.ScriptResult;
import com.google.inject.Inject;
import mobiledata2.MobileDataController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileDataCommand implements CommandRunner {
    public static final String COMMAND_NAME = "setmobiledata";
    private static final String ENABLED_VALUE = "1";
    private static final Logger LOG = LoggerFactory.getLogger(MobileDataCommand.class);
    private final MobileDataController telephony;

    @Inject
    public MobileDataCommand(MobileDataController phoneStateController) {
        this.telephony = phoneStateController;
    }

    @Override
    public ScriptResult execute(String[] command) {
        // An empty argument array does not fail here; it is read as a request to disable, as is
        // any value other than "1".
        boolean enableFlag = command.length >= 1 && ENABLED_VALUE.equals(command[0]);
        LOG.debug("Enable? {}", Boolean.valueOf(enableFlag));
        try {
            return this.telephony.setMobileData(enableFlag) ? ScriptResult.OK : ScriptResult.FAILED;
        } catch (RuntimeException e) {
            LOG.debug("Failed to set mobile data state.", e);
            return ScriptResult.FAILED;
        }
    }
}
