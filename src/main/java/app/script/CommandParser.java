/*
 * Turns a pre-split script command line of three or four tokens into a ParsedCommand.
 * validateArguments rejects a wrong token count before any token is read. parse then lower-cases
 * the command name and argument, keeps the category as given and, when a fourth token exists,
 * splits it on commas into suffix, prefix and extra. ParsedCommand's setters are private, so the
 * package-level static assign helpers are the way this parser fills it.
 */
package app.script;

import app.util2.DeviceOperationException;

import java.util.regex.Pattern;

public class CommandParser {
    private static final int MIN_ARGUMENTS = 3;
    private static final int MAX_ARGUMENTS = 4;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int THIRD_INDEX = 2;
    private static final int FIRST_SLOT = 0;
    private static final int SECOND_SLOT = 1;
    private static final int THIRD_SLOT = 2;
    private static final int FOURTH_SLOT = 3;
    private static final int MIN_EXTRA_PARTS = 3;

    /**
     * Example: {"cmd","arg","cat","a,b"} has four tokens, but its fourth splits into two parts, so
     * it fails with the third message. {"cmd","arg"} fails the first check. A null array throws
     * NullPointerException on length rather than DeviceOperationException.
     */
    private static void validateArguments(String[] args) throws DeviceOperationException {
        if (args.length < MIN_ARGUMENTS) {
            throw new DeviceOperationException("not enough arguments");
        }
        if (args.length > MAX_ARGUMENTS) {
            throw new DeviceOperationException("too many arguments");
        }
        if (args.length == MAX_ARGUMENTS && args[FOURTH_SLOT].split(",").length < MIN_EXTRA_PARTS) {
            throw new DeviceOperationException("not enough parts in fourth argument");
        }
    }

    public ParsedCommand parse(String[] args) throws DeviceOperationException {
        validateArguments(args);

        // Bind the returned result to an object one by one.
        final ParsedCommand result = new ParsedCommand();

        // Only the first and second tokens are lower-cased; the category keeps its original case.
        // toLowerCase without a Locale uses the default locale.
        final String commandPart = args[FIRST_INDEX].toLowerCase();
        // replaceAll takes a regex in which "+" is a quantifier, so Pattern.quote makes it
        // literal: "add+allowed+app" becomes "add_allowed_app". The contains check only skips the
        // regex when there is no plus.
        final String commandName = commandPart.contains("+")
                ? commandPart.replaceAll(Pattern.quote("+"), "_") : commandPart;
        final String argument = args[SECOND_INDEX].toLowerCase();
        final String category = args[THIRD_INDEX];

        ParsedCommand.assignArgument(result, argument);
        ParsedCommand.assignCategory(result, category);
        ParsedCommand.assignCommandName(result, commandName);

        if (args.length == MAX_ARGUMENTS) {
            // The fourth token holds comma-separated suffix, prefix and extra values.
            String[] extra = args[FOURTH_SLOT].split(",");
            // The fourth token must split into at least three parts, as in "s,p,e", which
            // validateArguments has already checked. Split drops trailing empty strings,
            // so "s,p," yields only two parts. Parts after the third are ignored.
            ParsedCommand.assignSuffix(result, extra[FIRST_SLOT]);
            // In the token the slot order is suffix, prefix, extra. The order of these assignments
            // does not matter because each one writes a separate field.
            ParsedCommand.assignExtra(result, extra[THIRD_SLOT]);
            ParsedCommand.assignPrefix(result, extra[SECOND_SLOT]);
        }

        return result;
    }

    public static class ParsedCommand {
        private String argument;
        private String commandName;
        private String category;
        /**
         * The empty-string defaults mean a three-token command reports "" rather than null for
         * suffix, prefix and extra.
         */
        private String suffix = "";
        private String prefix = "";
        private String extra = "";

        static void assignCategory(ParsedCommand command, String category) {
            command.setCategory(category);
        }

        static void assignCommandName(ParsedCommand command, String commandName) {
            command.setCommandName(commandName);
        }

        static void assignArgument(ParsedCommand command, String argument) {
            command.setArgument(argument);
        }

        static void assignExtra(ParsedCommand command, String extra) {
            command.setExtra(extra);
        }

        static void assignSuffix(ParsedCommand command, String suffix) {
            command.setSuffix(suffix);
        }

        static void assignPrefix(ParsedCommand command, String prefix) {
            command.setPrefix(prefix);
        }

        private void setCategory(String category) {
            this.category = category;
        }

        private void setCommandName(String commandName) {
            this.commandName = commandName;
        }

        private void setArgument(String argument) {
            this.argument = argument;
        }

        private void setExtra(String extra) {
            this.extra = extra;
        }

        private void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        private void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getCategory() {
            return category;
        }

        public String getCommandName() {
            return commandName;
        }

        public String getArgument() {
            return argument;
        }

        public String getExtra() {
            return extra;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
