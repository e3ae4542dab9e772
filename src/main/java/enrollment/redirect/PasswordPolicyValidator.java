package enrollment.redirect;

import java.util.Locale;

import enrollment.screen.PasswordValidator;

public final class PasswordPolicyValidator implements PasswordValidator {

    @Override
    public boolean isValid(String password) {
        // The null check runs first, so isBlank never sees null. Matching runs on the root-locale
        // upper-case form.
        return password != null && !isBlank(password) && isValidFormat(password.toUpperCase(Locale.ROOT));
    }

    // Blank means empty or made only of whitespace or space characters.
    private static boolean isBlank(String password) {
        for (int i = 0; i < password.length(); i++) {
            final char c = password.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        // An empty string has no characters to reject, so it counts as blank.
        return true;
    }

    private static boolean isValidFormat(CharSequence password) {
        return PasswordPatterns.VALID_FORMAT.matcher(password).find() && !containsForbiddenCharacters(password);
    }

    private static boolean containsForbiddenCharacters(CharSequence password) {
        return PasswordPatterns.FORBIDDEN_CHARACTERS.matcher(password).find();
    }
}
