/*
 * Restriction value parser that keeps each value string unchanged.
 */
package app.catalog;

public class IdentityValueMapper extends AbstractRestrictionValueParser {

    @SuppressWarnings("UnusedDeclaration")
    @Override
    protected String transformValue(String value) {
        return value;
    }
}
