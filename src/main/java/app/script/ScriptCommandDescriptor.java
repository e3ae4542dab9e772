package app.script;

import java.util.Arrays;
import java.util.List;

import app.util2.Preconditions2;

/**
 * Keeps the caller's list without copying it, so setToken writes through to that list and the list
 * must support set.
 */
public final class ScriptCommandDescriptor {
    private final List<String> tokens;

    public ScriptCommandDescriptor(List<String> tokens) {
        Preconditions2.checkNotNull(tokens);
        // At least one token is required because index 0 is always the command name.
        Preconditions2.checkArgument(!tokens.isEmpty(), "command line should have at least one element");
        this.tokens = tokens;
    }

    /**
     * Returns the command name (the first token, converted to lower case).
     *
     * @return the command name.
     */
    public String getName() {
        // Only the name is lower-cased here; getToken(0) returns it as given.
        return tokens.get(0).toLowerCase();
    }

    /**
     * Returns the number of tokens including the command name.
     *
     * @return the number of tokens.
     */
    public int getTokenCount() {
        return tokens.size();
    }

    /**
     * Returns the nth token.
     *
     * @param n the zero-indexed value, where 0 is the command name.
     * @return the nth token.
     */
    public String getToken(int n) {
        return tokens.get(n);
    }

    /**
     * Indicates if the command has arguments.
     * @return true, if the command has arguments, otherwise false.
     */
    public boolean hasArguments(){
        return tokens.size() > 1;
    }

    /**
     * Returns the current tokens.
     *
     * @return the  current tokens.
     */
    public String[] getAllTokens() {
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Returns the tokens following the command name.
     *
     * @return the command arguments.
     */
    public String[] getArguments() {
        // For a command with only a name this yields an empty array.
        List<String> arguments = tokens.subList(1, tokens.size());

        return arguments.toArray(new String[arguments.size()]);
    }

    public void setToken(int index, String value) {
        tokens.set(index, value);
    }

    @Override
    public String toString() {
        // Tokens "Copy", "a", "b" give "copy [a, b]".
        return getName() + " " + Arrays.toString(getArguments());
    }
}
