package validation;

/**
 * Character-class rules that a password of a given quality must meet (the platform's password
 * qualities): alphabetic has a letter, alphanumeric a letter and a digit, complex a letter, a
 * digit and a symbol (a character that is neither).
 */
public abstract class AlarmHelper {

    private AlarmHelper() {
    }

    public abstract boolean isValid(CharSequence password);

    private static boolean has(final CharSequence password, final int kind) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            final char c = password.charAt(i);
            final boolean letter = Character.isLetter(c);
            final boolean digit = Character.isDigit(c);
            if ((kind == 0 && letter) || (kind == 1 && digit) || (kind == 2 && !letter && !digit)) {
                return true;
            }
        }
        return false;
    }

    public static final class Alphabetic extends AlarmHelper {
        public static final Alphabetic INSTANCE = new Alphabetic();

        private Alphabetic() {
        }

        @Override
        public boolean isValid(final CharSequence password) {
            return has(password, 0);
        }
    }

    public static final class AlphaNumeric extends AlarmHelper {
        public static final AlphaNumeric INSTANCE = new AlphaNumeric();

        private AlphaNumeric() {
        }

        @Override
        public boolean isValid(final CharSequence password) {
            return has(password, 0) && has(password, 1);
        }
    }

    public static final class Complex extends AlarmHelper {
        public static final Complex INSTANCE = new Complex();

        private Complex() {
        }

        @Override
        public boolean isValid(final CharSequence password) {
            return has(password, 0) && has(password, 1) && has(password, 2);
        }
    }
}
