package commands;

import app.feature.FeatureException;
import app.feature.PayloadManager;
import app.script.ScriptResult;
import app.util2.KeyValueStore;

public class ProfileApplyCommand implements ArgumentHandler {
    private static final String WIPE = "wipe";
    public static final Companion Companion = new Companion(null);
    private final PayloadManager featureProcessor;

    public ProfileApplyCommand(PayloadManager featureProcessor) {
        ii.t_2.f(featureProcessor, "featureProcessor");
        this.featureProcessor = featureProcessor;
    }

    /**
     * ReportArgsParser sees the whole array, including a leading "wipe". A first argument checked
     * against "wipe" selects wipeWithReporting. Anything else, including an empty array, uses
     * applyWithReporting. Only FeatureException is wrapped in CommandException.
     */
    @Override
    public ScriptResult apply(String[] args) throws CommandException {
        ii.t_2.f(args, "args");
        try {
            KeyValueStore parsed = ReportArgsParser.parseReport(args);

            if (args.length > 0 && ii.t_2.b("wipe", args[0])) {
                featureProcessor.wipeWithReporting(parsed);
            } else {
                featureProcessor.applyWithReporting(parsed);
            }

            ScriptResult ok = ScriptResult.OK;
            ii.t_2.c(ok);
            return ok;
        } catch (FeatureException e) {
            throw new CommandException(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ii.k_2 defaultConstructorMarker) {
            this();
        }
    }
}
