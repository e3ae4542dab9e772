/*
 * Command filter that leaves a command as it is, returning it as a one-element list.
 */
package args;

import java.util.Arrays;
import java.util.List;

import app.events2.CommandFilter;
import app.events2.Command2;

public class SingleCommandExpander implements CommandFilter {
    @Override
    public List<Command2> filter(Command2 original) {
        return Arrays.asList(new Command2[]{original});
    }
}
