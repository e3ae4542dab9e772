/*
 * Extracts one numeric part from a version string split on the "\." pattern, for DeviceInfo2,
 * using a one-based index and returning 0 when the part is missing or has no leading digits.
 */
package app.util2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class VersionParser
{
	private static final Logger LOG = LoggerFactory.getLogger(VersionParser.class);
	private static final Pattern LEADING_DIGITS_PATTERN = Pattern.compile("^[\\d]+");

	private VersionParser()
	{
		throw new UnsupportedOperationException("private constructor");
	}

	static int parseVersionPart(String input, int idx)
	{
		final List<String> versionParts = StringUtils.split(input, "\\.");
		// idx is one-based, so idx 3 needs at least three parts and reads the third; with fewer
		// parts the result is 0.
		if (versionParts.size() >= idx)
		{
			String numberSubstring = versionParts.get(idx - 1);
			try
			{
				if (StringUtils.isNumeric(numberSubstring) && !StringUtils.isNullOrEmpty(numberSubstring))
				{
					return Integer.parseInt(numberSubstring);
				}
				// A part such as "1-beta" is not numeric, so its leading digits give 1. Digits
				// beyond the int range throw NumberFormatException, which is logged and read as 0.
				final Matcher matcher = LEADING_DIGITS_PATTERN.matcher((numberSubstring));
				if (matcher.find())
				{
					return Integer.parseInt(matcher.group());
				}
			}
			catch (NumberFormatException e)
			{
				LOG.error("failed to parse '{}' part of '{}' as an integer; assuming 0 value", numberSubstring, input, e);
			}
		}
		return 0;
	}
}
