/*
 * Pairs a configuration item type with string arguments. Two commands are equal when their types
 * match and their argument arrays hold equal strings in the same order, and the hash agrees with
 * that.
 */
package app.events2;

import com.google.common.base.Optional;

import app.enrollment4.ConfigurationItemType;

import java.util.Arrays;

public class Command2 {
    private static final String[] EMPTY_ARGS = {};

    private final ConfigurationItemType type;
    private final String[] args;

    /**
     * The array is kept as passed, not copied, so the caller must not change it afterwards.
     */
    public Command2(ConfigurationItemType type, String[] args) {
        this.type = type;
        this.args = args;
    }

    /**
     * @param type
     * @return a new Command2 instance having no arguments
     */
    public static Command2 of(ConfigurationItemType type) {
        // Every such command shares one empty array, so Command2.of(WIFI) equals new
        // Command2(WIFI, new String[0]).
        return new Command2(type, EMPTY_ARGS);
    }

    public ConfigurationItemType getType() {
        return type;
    }

    public String[] getArgs() {
        // Returns a copy, so changes made by the caller never reach this command's array.
        return args.clone();
    }

    @Override
    public boolean equals(final Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object == null || getClass() != object.getClass()) {
            result = false;
        } else {
            Command2 cmd = (Command2) object;

            if (type != cmd.type) {
                result = false;
            } else if (!Arrays.equals(args, cmd.args)) {
                result = false;
            } else {
                return true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = Optional.fromNullable(type).isPresent() ? type.hashCode() : 0;
        result = 31 * result + (Optional.fromNullable(args).isPresent() ? Arrays.hashCode(args) : 0);
        return result;
    }
}
