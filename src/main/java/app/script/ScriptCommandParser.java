package app.script;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a script string and returns a list of script commands.
 *
 * The script syntax consists of lines; one command per line. A line
 * consists of one or more fields and a field is a consecutive sequence of
 * non-whitespace chars. A field may be enclosed in single- or double
 * quotes, in which case --- for all practical purposes --- the enclosing
 * quotes are ignored. A line may also end with a comment, beginning with
 * a semicolon and spanning to the end of the line.
 *
 * The parser skips the comments. If a comment appears immediately after a
 * command, then the script command is retained.
 */
public final class ScriptCommandParser {

    private static final String SEMICOLON = ";";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";
    private static final String SPACE = " ";
    private static final String TAB = "\t";
    private static final String BACKSLASH = "\\";
    private static final String NOTIFY_COMMAND = "notify";
    private static final Logger LOG = LoggerFactory.getLogger(ScriptCommandParser.class);
    private static final Set<String> LINE_BREAKS = new HashSet<>();
    private static final Set<String> WHITESPACE = new HashSet<>();
    private static final Set<String> QUOTES = new HashSet<>();
    private static final Set<String> ESCAPES = new HashSet<>();
    /**
     * The tokenizer is built with returnDelims true, so each delimiter comes back as a
     * one-character token. That is why tokens are tested against these sets.
     */
    private static final String DELIMITERS;

    static {
        QUOTES.add(DOUBLE_QUOTE);
        QUOTES.add(SINGLE_QUOTE);
        LINE_BREAKS.add("\n");
        LINE_BREAKS.add("\r");
        WHITESPACE.add(SPACE);
        WHITESPACE.add(TAB);
        WHITESPACE.addAll(LINE_BREAKS);
        ESCAPES.add(BACKSLASH);

        DELIMITERS = DOUBLE_QUOTE + SINGLE_QUOTE +
                LINE_BREAKS + SEMICOLON + SPACE + TAB;
    }

    private ScriptCommandParser() {
        // static class
    }

    /**
     * Keeps the tokenizer's current delimiter set across calls, since nextToken(String) replaces
     * it for every later call.
     */
    private static class ParserState  {
        private String text;

        ParserState(String text) {
            this.text = text;
        }

        String getText() {
            return text;
        }

        void setText(String text) {
            this.text = text;
        }
    }

    private static boolean hasNextToken(StringTokenizer s) {
        return s.hasMoreTokens();
    }

    // reads the next field into the buffer; returns true when the line has ended
    private static boolean readStatement(StringBuilder buffer, StringTokenizer stringTokenizer,
            ParserState parserState) {
        // Leading whitespace is skipped. A space or tab after text ends the field but not the
        // line.
        buffer.setLength(0);
        if (!hasNextToken(stringTokenizer)) {
            return true;
        }

        String token;
        boolean endOfLine = true;
        boolean inQuotedString = false;

        while (hasNextToken(stringTokenizer)) {

            token = stringTokenizer.nextToken(parserState.getText());

            if (WHITESPACE.contains(token)) { // whitespace/line break
                endOfLine = LINE_BREAKS.contains(token);

                if (endOfLine || buffer.length() > 0) {
                    break;
                }
            } else if (ESCAPES.contains(token)) {
                // A backslash before whitespace or a quote is dropped and the next char is kept
                // literally, e.g. a\"b gives a"b. Before anything else both stay, so a\x gives
                // a\x.
                if (!hasNextToken(stringTokenizer)) {
                    buffer.append(token);
                    break;
                }
                String next = stringTokenizer.nextToken(parserState.getText());

                if (!WHITESPACE.contains(next) && !QUOTES.contains(next)) {
                    buffer.append(token);
                }

                buffer.append(next);

            } else {
                if (QUOTES.contains(token)) {

                    if (inQuotedString) {
                        inQuotedString = false;
                        // The closing quote restores the normal delimiters. Neither quote ever
                        // reaches the buffer.
                        parserState.setText(DELIMITERS);
                    } else {
                        inQuotedString = true;

                        if (token.equals(parserState.getText())) {
                            parserState.setText(DELIMITERS);
                        } else {
                            // inside the quotes only this quote and a backslash split tokens
                            parserState.setText(token + BACKSLASH);
                        }
                    }
                } else {
                    if (SEMICOLON.equals(token)) {
                        // Text before the semicolon stays as the field, so reset;note yields
                        // reset.
                        skipToLineEnd(token, stringTokenizer);
                        // a comment always ends the line
                        endOfLine = true;

                        break;
                    } else {
                        buffer.append(token);
                    }
                }
            }
        }

        // Can only hold when input ran out inside quotes, since line breaks do not split tokens
        // there.
        if (inQuotedString && endOfLine) {
            LOG.warn("finished in improper parser state. No closing quote was found");
        }

        return endOfLine;
    }

    // collects the fields of one command line
    private static List<String> readStatementList(StringTokenizer stringTokenizer, ParserState parserState) {
        // Stops at the end of the line or at the first empty field, so a blank or comment-only
        // line gives an empty list.
        List<String> statements = new ArrayList<>();
        String statement;
        StringBuilder buffer = new StringBuilder();

        while (hasNextToken(stringTokenizer)) {

            boolean endOfLine = readStatement(buffer, stringTokenizer, parserState);

            if ((statement = buffer.toString()) != null && buffer.length() > 0) {
                statements.add(statement);

                if (endOfLine) {
                    break;
                }
            } else {
                break;
            }
        }

        return statements;
    }

    public static List<ScriptCommandDescriptor> parse(final String script) {
        // Blank input only logs a warning, and the result is then an empty list.
        if (StringUtils.isBlank(script.trim())) {
            LOG.warn("script command: ! received empty script message");
        }

        if (StringUtils.containsUnicode(script)) {
            LOG.warn("script contains an unexpected Unicode character, and may not work as expected");
        }
        // CRLF and lone CR become LF, e.g. "a\r\nb\rc" becomes "a\nb\nc".
        final String normalizedScript = script.replaceAll("\r\n?", "\n");

        StringTokenizer stringTokenizer = new StringTokenizer(normalizedScript, DELIMITERS, true);
        ParserState parserState = new ParserState(DELIMITERS);
        // A LinkedList keeps the head insertions for "notify kiosk off" cheap.
        List<ScriptCommandDescriptor> statements = new LinkedList<>();

        while (hasNextToken(stringTokenizer)) {
            List<String> statementAsList = readStatementList(stringTokenizer, parserState);
            // RecordBlockParser shares this tokenizer, so a record block consumes the following
            // lines before the next command is read.
            if (!statementAsList.isEmpty()) {
                // parse record
                RecordBlockParser.parseRecordStatement(stringTokenizer, statementAsList);

                ScriptCommandDescriptor statement = new ScriptCommandDescriptor(statementAsList);
                final String[] arguments = statement.getArguments();

                final boolean hasArg = arguments != null;
                final boolean isNotifyKioskOff = arguments.length == 2
                        && "kiosk".equalsIgnoreCase(arguments[0])
                        && "off".equalsIgnoreCase(arguments[1]);

                // place the "notify kiosk off" command at the beginning of the statements queue before others
                if (NOTIFY_COMMAND.equalsIgnoreCase(statement.getName()) && hasArg && isNotifyKioskOff) {
                    // Each such command goes to the head, so several of them end up in reverse
                    // script order. All other commands keep their order.
                    statements.add(0, statement);
                } else {
                    statements.add(statement);
                }
            }
        }

        // Callers get a read-only list.
        return Collections.unmodifiableList(statements);
    }

    /**
     * Consumes tokens up to and including the next line break, so parsing resumes on the following
     * line. The no-argument nextToken reuses the last delimiter set.
     */
    private static void skipToLineEnd(String token, StringTokenizer s) {
        String temp = token;

        while (s.hasMoreTokens() && !LINE_BREAKS.contains(temp)) {
            temp = s.nextToken();
        }
    }
}
