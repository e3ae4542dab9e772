/*
 * Script command that passes its first argument as a file path to the injected
 * BootAnimationSetter. It returns OK on success, and FAILED when no argument is given or the
 * setter throws.
 */
package app.bootanimation;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetBootAnimationCommand implements CommandRunner {

    /**
     * Key the boot animation modules use to register this runner with the script command binder.
     */
    public static final String COMMAND_NAME = "set_boot_animation";

    private static final int MIN_ARGS = 1;

    private static final Logger LOG = LoggerFactory.getLogger(SetBootAnimationCommand.class);
    private final BootAnimationSetter setter;

    @Inject
    public SetBootAnimationCommand(BootAnimationSetter setter) {
        this.setter = setter;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {

        if (args.length < MIN_ARGS) {
            LOG.error("too few arguments. args count[{}] ", args.length);
            return ScriptResult.FAILED;
        }

        try {
            // Arguments after the first are ignored.
            setter.setBootAnimation(args[0]);
        } catch (BootAnimationException e) {
            LOG.error("Failed to set boot animation |", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

}
