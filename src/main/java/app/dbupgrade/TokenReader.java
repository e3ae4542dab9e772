/*
 * Splits SQL text into statements at semicolons that lie outside single or double quotes. The
 * tokenizer returns delimiters as tokens, and nextToken narrows the delimiter set to an opening
 * quote until the matching quote returns. readStatement joins tokens up to and including the first
 * unquoted semicolon. For example, "a 'x;y'; b" yields "a 'x;y';" and then " b".
 */
package app.dbupgrade;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class TokenReader {
    private static final String SEMICOLON = ";";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";
    private static final String ALL_DELIMITERS = "\"';";
    private static final Set<String> QUOTES = new HashSet<String>();
    static {
        QUOTES.add(DOUBLE_QUOTE);
        QUOTES.add(SINGLE_QUOTE);
    }
    private final StringTokenizer tokenizer;
    /**
     * Holds all three characters outside a quote and only the open quote character inside one, so
     * a semicolon or the other quote there stays part of the text.
     */
    private String delimiters;

    TokenReader(final String sql) {
        tokenizer = new StringTokenizer(sql, ALL_DELIMITERS, true);
        delimiters = ALL_DELIMITERS;
    }

    public static TokenReader create(String sql) {
        return new TokenReader(sql);
    }

    public boolean hasMore() {
        return tokenizer.hasMoreTokens();
    }

    String nextToken() {
        if (!hasMore()) {
            return null;
        }
        String token = tokenizer.nextToken(delimiters);
        // Inside a quote only the matching quote ends the token
        if (QUOTES.contains(token)) {
            if (token.equals(delimiters)) {
                delimiters = ALL_DELIMITERS;
            } else {
                delimiters = token;
            }
        }
        return token;
    }

    public String readStatement() {
        StringBuilder sb = new StringBuilder();
        String token = null;
        while (!SEMICOLON.equals(token)) {
            token = nextToken();
            // At end of input the remaining text is returned without a semicolon, and an empty
            // string once nothing is left.
            if (token == null) {
                break;
            }
            sb.append(token);
        }
        return sb.toString();
    }
}
