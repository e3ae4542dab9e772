/*
 * Applies or wipes a profile payload from script arguments. All arguments, including a leading
 * "wipe", go to ReportArgsParser.parseReport, and the first argument alone chooses between
 * wipeWithReporting and applyWithReporting on the PayloadManager. A FeatureException from either
 * path is rethrown wrapped in CommandException.
 */
package commands;

import app.feature.FeatureException;
import app.feature.PayloadManager;
import app.script.ScriptResult;
import app.util2.KeyValueStore;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ProfileApplyCommand implements ArgumentHandler {
    private static final String WIPE = "wipe";
    public static final Companion Companion = new Companion(null);
    private final PayloadManager featureProcessor;

    public ProfileApplyCommand(PayloadManager featureProcessor) {
        Intrinsics.checkNotNullParameter(featureProcessor, "featureProcessor");
        this.featureProcessor = featureProcessor;
    }

    @Override
    public ScriptResult apply(String[] args) throws CommandException {
        Intrinsics.checkNotNullParameter(args, "args");
        try {
            KeyValueStore parsed = ReportArgsParser.parseReport(args);

            // The match is exact and case-sensitive, so an empty array or "Wipe" takes the apply
            // path.
            if (args.length > 0 && Intrinsics.areEqual("wipe", args[0])) {
                featureProcessor.wipeWithReporting(parsed);
            } else {
                featureProcessor.applyWithReporting(parsed);
            }

            ScriptResult ok = ScriptResult.OK;
            Intrinsics.checkNotNull(ok);
            return ok;
        } catch (FeatureException e) {
            throw new CommandException(e);
        }
    }

    /**
     * Holds no state; the constructor taking the marker ignores it and only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
