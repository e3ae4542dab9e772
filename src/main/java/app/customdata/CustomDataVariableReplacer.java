/*
 * Expands placeholders of the form %MCCustomData:<name>% in text, matched case-insensitively, with
 * the current value of each custom data entry.
 */
package app.customdata;

import com.google.inject.Inject;

import app.macro.Macro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomDataVariableReplacer implements Macro {

  public static final String PLACEHOLDER_PREFIX = "%MCCustomData:";
  private static final String PERCENT = "%";
  private static final String CASE_INSENSITIVE_FLAG = "(?i)";

  private final CustomDataManager manager;

  @Inject
  public CustomDataVariableReplacer(final CustomDataManager manager) {
    this.manager = manager;
  }

  @Override
  public String expand(final String content) {
    String result = content;
    for (final CustomData customData : manager.getAll()) {
      // Quoting makes names literal, and quoteReplacement keeps '$' and '\' in values literal; a
      // value containing another placeholder may be expanded by a later entry.
      final String pattern = CASE_INSENSITIVE_FLAG
          + Pattern.quote(PLACEHOLDER_PREFIX + customData.getName() + PERCENT);
      result = result.replaceAll(pattern, Matcher.quoteReplacement(customData.getValue()));
    }
    return result;
  }

  @Override
  public String getIdentifier() {
    return "MCCustomData";
  }
}
