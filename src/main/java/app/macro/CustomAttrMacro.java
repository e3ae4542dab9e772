/*
 * Replaces each %CustomAttr:name% token with the attribute store's value for that name, or with an
 * empty string when the store gives null or empty. The compiled pattern is shared by all
 * instances.
 */
package app.macro;

import app.attributes.CustomAttributeStore;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import com.google.inject.Inject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mechanism to create custom device attribute macros. A macro is of the
 * form: %CustomAttr:Attribute_name%
 */
public class CustomAttrMacro implements Macro {
    private static final String ATTR_TEMPLATE = "%%CustomAttr:%s%%";
    /**
     * String.format turns each %% into a single %, giving the case-sensitive regex
     * %CustomAttr:([^%]*)% with one group for the attribute name.
     */
    private static final String ATTR_PATTERN_TEXT = String.format(ATTR_TEMPLATE, "([^%]*)");
    private static final Pattern attrPattern = Pattern.compile(ATTR_PATTERN_TEXT);

    private final CustomAttributeStore attributeStore;

    /**
     * Constructor
     * @param attributeStore the attribute store to use
     */
    @Inject
    public CustomAttrMacro(final CustomAttributeStore attributeStore) {
        this.attributeStore = attributeStore;
    }

    @Override
    public String expand(final String input) {
        Preconditions2.checkNotNullWithMessage(input, "Input value should not be null");

        Matcher matcher = attrPattern.matcher(input);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); ++i) {
                String group = matcher.group(i + 1);
                String value = attributeStore.getValue(group);
                if (StringUtils.isNullOrEmpty(value)) {
                    value = "";
                }
                // This runs once per match because the pattern has one group, and quoting keeps
                // any $ or \ in the value literal. For example, "a %CustomAttr:Dept% b" with
                // "Sales" stored for "Dept" gives "a Sales b".
                matcher.appendReplacement(result, Matcher.quoteReplacement(value));
            }
        }
        // Copies the text after the last match, or the whole input when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String getIdentifier() {
        return "CustomAttr";
    }
}
