/*
 * Parses a raw argument array into a path (the value after -p) and a mode (the value after -m),
 * each defaulting to the empty string.
 */
package device.control;

import java.util.Objects;

public final class CommandLineArgs {

    public static final CommandLineArgs.Companion COMPANION = new CommandLineArgs.Companion();
    private static final String PATH_FLAG = "-p";
    private static final String MODE_FLAG = "-m";
    private String path;
    private String mode;

    public final String getMode() {
        return this.mode;
    }

    public final String getPath() {
        return this.path;
    }

    public CommandLineArgs(final String[] arguments) {
        this.path = "";
        this.mode = "";
        int nArguments = arguments.length;

        // Every position is checked, so a repeated flag keeps its last value and a flag in final
        // position is ignored; values are not skipped, e.g. {"-p","-m","x"} yields path "-m" and
        // mode "x".
        for(int i = 0; i < nArguments; ++i) {
            int valueIndex = i + 1;
            String arg = arguments[i];
            if (Objects.equals(arg, "-p")) {
                if(valueIndex < arguments.length) {
                    this.path = arguments[valueIndex];
                }
            } else if (Objects.equals(arg, "-m")){
                if(valueIndex < arguments.length) {
                    this.mode = arguments[valueIndex];
                }
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
