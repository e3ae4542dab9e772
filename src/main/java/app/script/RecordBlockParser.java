/*
 * Folds a multi-line record block into the single command that ScriptCommandParser has just read.
 * Given the fields of a record_start line, it reads the following lines until a matching
 * record_end line. It then rewrites the fields into one record_end command whose last field is the
 * collected body. A stray record_end, or a start with an invalid label or no end, is cut down to
 * its first field.
 */
package app.script;

import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordBlockParser {

    private static final String LINE_FEED = "\n";

    private static final Logger LOG = LoggerFactory.getLogger(RecordBlockParser.class);

    public static final RecordBlockParser INSTANCE;

    private RecordBlockParser() {
    }

    static {
        RecordBlockParser instance = new RecordBlockParser();
        INSTANCE = instance;
    }

    private void keepFirstToken(List<String> statement) {
        LOG.debug("statement {}", statement);

        String newTerm = statement.get(0);

        statement.clear();
        statement.add(newTerm);
    }

    private boolean collectRecordBody(StringTokenizer stringTokenizer, List<String> statement, String scriptRecordLabel) {
        String tok;
        StringBuilder recordBody = new StringBuilder();

        while (stringTokenizer.hasMoreTokens()) {
            // With the tokenizer ScriptCommandParser builds, delimiters come back as tokens, so
            // switching to line feeds keeps the body's line breaks.
            tok = stringTokenizer.nextToken(LINE_FEED);
            String[] terms = tok.split("\\s+");

            // Leading whitespace gives an empty first term, so the end marker must start its line;
            // the keyword ignores case, but the label must match exactly.
            if (terms.length > 1 && "record_end".equalsIgnoreCase(terms[0]) && scriptRecordLabel.equals(terms[1])) {
                // Example: fields [record_start, A] followed by lines x, y and "record_end A"
                // become [record_end, A, "x\ny\n"].
                statement.set(0, "record_end");
                // found statement/command
                statement.add(recordBody.toString());

                return true;
            }
            recordBody.append(tok);
        }

        // With no matching end, every remaining line has already been consumed, and the caller
        // cuts the statement to its first field.
        return false;
    }

    // collects a command possibly spanning to the next lines
    public static void parseRecordStatement(StringTokenizer stringTokenizer, List<String> statement) {
        String scriptRecordLabel;

        if (statement.size() > 1 && "record_start".equalsIgnoreCase(statement.get(0))) {

            // parse record
            if (stringTokenizer.hasMoreTokens() && RecordLabelValidator.INSTANCE.isValidRecordLabel(scriptRecordLabel = statement.get(1))) {
                if (INSTANCE.collectRecordBody(stringTokenizer, statement, scriptRecordLabel)) {
                    return;
                }
            }

            //no record end
            INSTANCE.keepFirstToken(statement);

            //token mismatch or no tokens
        } else if (statement.size() > 1 && "record_end".equalsIgnoreCase(statement.get(0))) {

            //do not break if record_end without record_start
            INSTANCE.keepFirstToken(statement);
        }
    }
}
