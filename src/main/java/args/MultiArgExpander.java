/*
 * Expands one command into several copies that differ in a single argument slot. Arguments 0 and 1
 * are kept as leading arguments in every copy. Argument 2 is either a count N, in which case the
 * next N arguments are the values to repeat, or, if it is not an integer, itself the only value to
 * repeat. Any arguments after the repeated block are kept as trailing arguments. filter builds one
 * command per repeated value, as leading + value + trailing, and keeps the source command's type.
 */
package args;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events2.CommandFilter;
import app.events2.Command2;

public class MultiArgExpander implements CommandFilter {
    /**
     * Returns the repeated values: with a numeric count at index 2, that many values from index 3;
     * otherwise just index 2. Example: ["a","b","2","x","y","z"] yields [x, y], while
     * ["a","b","x","z"] yields [x]. The count must not point past the end of the array, or the
     * loop throws.
     */
    private static List<String> parseRepeatedArgs(String[] sourceArgs) {
        final int ARGS_COUNT_ARG_POSITION = 3 - 1;
        int skippedArgsCount = ARGS_COUNT_ARG_POSITION;
        int repeatArgsCount = 1;
        try {
            repeatArgsCount = Integer.parseInt(sourceArgs[ARGS_COUNT_ARG_POSITION]);
            // The count argument itself is not a value, so the values start one slot later.
            skippedArgsCount++;
        } catch (Exception ignore) {
            /* If the argument is not a number, we consider that repeated argument starts
             * at index 2 and has only 1 argument */
        }
        List<String> result = new ArrayList<>();
        for (int i = skippedArgsCount; i < skippedArgsCount + repeatArgsCount; i++) {
            result.add(sourceArgs[i]);
        }
        return result;
    }

    private static List<String> leadingArgs(String[] sourceArgs) {
        return Arrays.asList(sourceArgs[0], sourceArgs[1]);
    }

    /**
     * Returns everything after the repeated block. When index 2 is not a number the count stays 0,
     * so trailing starts at index 3. Example: ["a","b","2","x","y","z"] starts at 3+2=5, giving
     * [z].
     */
    private static List<String> trailingArgs(String[] sourceArgs) {
        int leadingArgs = 2;
        int skippedArgs = leadingArgs + 1;
        int repeatArgsCount = 0;
        try {
            repeatArgsCount = Integer.parseInt(sourceArgs[skippedArgs - 1]);
        } catch (Exception ignore) { // if argument is not a number, we skip it
        }
        List<String> result = new ArrayList<>();
        for (int i = skippedArgs + repeatArgsCount; i < sourceArgs.length; i++) {
            result.add(sourceArgs[i]);
        }
        return result;
    }

    @Override
    public List<Command2> filter(Command2 source) {
        String[] sourceArgs = source.getArgs();

        List<String> leadingArgs = leadingArgs(sourceArgs);
        List<String> trailingArgs = trailingArgs(sourceArgs);
        List<String> repeatedArgs = parseRepeatedArgs(sourceArgs);

        List<Command2> result = new ArrayList<>();
        // One builder is reused for every copy. This is safe because toArray copies the contents
        // into a fresh array before clear runs again.
        List<String> rbuilder = new ArrayList<>();
        for (String each : repeatedArgs) {
            rbuilder.clear();
            rbuilder.addAll(leadingArgs);
            rbuilder.add(each);
            rbuilder.addAll(trailingArgs);
            String[] args = rbuilder.toArray(new String[rbuilder.size()]);
            result.add(new Command2(source.getType(), args));
        }
        return result;

    }
}
