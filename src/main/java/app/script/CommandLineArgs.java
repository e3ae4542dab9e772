package app.script;

import com.google.common.base.Optional;

import app.util2.DeviceOperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses command line arguments for script command
 *
 *  <b>Example:</b>
 *  <p>
 *  message command -d 0 -c 2  (-d,-c is option and "0" "2" is value . there should be space between option and value)  --- followings are usage
 *  <p>
 *  <li>CommandLineArgs commandLineArgs = CommandLineArgs.parse(arg);</li>
 *  <li>Optional<String> sliceLength = commandLineArgs.getOption("-d");</li>
 *  <li>Optional<String> sliceCount = commandLineArgs.getOption("-c");</li>
 */
public final class CommandLineArgs {

    private final Map<String, String> options = new HashMap<>();
    private final List<String> positionalArgs = new ArrayList<>(1);

    /**
     * A token longer than one character that starts with '-' is an option and always takes the
     * next token as its value, even a token starting with '-'. A lone "-" is positional. For
     * example, ["msg","-d","0","-C","2"] gives options {d=0, c=2} and positional ["msg"].
     */
    private CommandLineArgs(String[] args) throws DeviceOperationException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].length() > 1 && args[i].charAt(0) == '-') {
                // An option in the last position has no value, so parsing fails.
                if (i == args.length - 1) {
                    throw new DeviceOperationException("Unspecified element " + args[i]);
                }
                // Keys are stored lower-cased without the dash, so "-D" and "-d" count as a
                // repeat.
                String key = args[i].substring(1).toLowerCase(Locale.ENGLISH);
                if (options.get(key) != null) {
                    throw new DeviceOperationException("Ambiguous parse due to repeated element " + args[i]);
                }
                options.put(key, args[i + 1]);
                i += 1;
            } else {
                positionalArgs.add(args[i]);
            }
        }
    }

    /**
     * Parses command line arguments and returns it as new instance of it.
     *
     * @param commandLineArgs raw arguments
     * @return command line args
     * @throws DeviceOperationException if an option has no value or is repeated
     */
    public static CommandLineArgs parse(String[] commandLineArgs) throws DeviceOperationException {
        return new CommandLineArgs(commandLineArgs);
    }

    /**
     * Gets value of specified option. empty if option is not found
     */
    public Optional<String> getOption(String key) {
        // Strips one leading dash and lower-cases, so "-D", "-d" and "d" all find the same option.
        if (key.startsWith("-")) {
            key = key.substring(1);
        }
        key = key.toLowerCase(Locale.ENGLISH);
        return Optional.fromNullable(options.get(key));
    }

    /**
     * Gets positional argument value at the specified index. It will be empty if
     * index doesn't exist.
     *
     * @param index index
     * @return positional arg value.
     */
    public Optional<String> getPositionalArg(int index) {
        // An index past the end gives absent rather than throwing.
        if (positionalArgs.size() <= index) {
            return Optional.absent();
        }

        return Optional.fromNullable(positionalArgs.get(index));
    }
}
