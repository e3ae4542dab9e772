package app.macro;

/**
 * The identifier is matched case-insensitively against "%name%" or "%name:...%" in the text.
 */
public interface Macro {

    /**
     * Expand and replace the text template inserting the necessary values.
     *
     * @param string the text template
     * @return the expanded string
     */
    String expand(final String string);

    /**
     * Returns identifier of this macro.
     *
     * @return the identifier
     */
    String getIdentifier();
}
