package enrollment.redirect;

import java.util.regex.Pattern;

final class PasswordPatterns {
    /**
     * 4 to 64 word characters, optionally ending in one "!". "ABCD!" matches, while "ABC" and "AB
     * CD" do not.
     */
    static final Pattern VALID_FORMAT = Pattern.compile("^\\w{4,64}\\!?$");
    // If more special characters need to be forbidden, simply add them in this regular expression
    static final Pattern FORBIDDEN_CHARACTERS = Pattern.compile("~|`|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|\\\"|,|\\.|/|\\?|\\||\\\\");

    private PasswordPatterns() {
        // no-op
    }
}
