package app.customdata;

import com.google.inject.Inject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.macro.Macro;

/**
 * Expands %MCCustomData:name% (MacroUtils.CUSTOM_DATA_MACRO) to the current value of the custom data item of that name (read from
 * its source when the macro is expanded); an item that is not configured or has no value expands
 * to nothing.
 */
public class CustomDataMacro implements Macro {
    private static final Pattern ITEM_PATTERN = Pattern.compile("%MCCustomData:([^%]*)%", Pattern.CASE_INSENSITIVE);

    private final CustomDataManager customDataManager;

    @Inject
    public CustomDataMacro(final CustomDataManager customDataManager) {
        this.customDataManager = customDataManager;
    }

    private String valueOf(final String name) {
        for (final CustomData data : customDataManager.getSnapshotData()) {
            if (data.getName().equalsIgnoreCase(name)) {
                return data.getValue() == null ? "" : data.getValue();
            }
        }
        return "";
    }

    @Override
    public String expand(final String input) {
        final Matcher matcher = ITEM_PATTERN.matcher(input);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(valueOf(matcher.group(1))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String getIdentifier() {
        return "MCCustomData";
    }
}
