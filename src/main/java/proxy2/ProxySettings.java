/*
 * Holds one proxy's address, type and host exclusion list, and parses and applies that list. A
 * comma-separated exclusion string is checked against a host grammar that allows * wildcards, then
 * lowercased and split. isHostExcluded turns each entry into a case-insensitive regex that must
 * match the whole host. The hash uses only address and type, so equal objects still hash alike.
 */
package proxy2;

import com.google.common.base.Strings;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProxySettings {
	private static final Logger LOG = LoggerFactory.getLogger(ProxySettings.class);

	/**
	 * Matches one dotted host. Its labels are made of letters, digits and *, with single hyphens
	 * allowed only between characters.
	 */
	private static final String HOST_PATTERN = "[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*(\\.[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*)*";
	/**
	 * Accepts the empty string, or host patterns joined by bare commas, so "a.corp, b.corp" is
	 * rejected because of the space.
	 */
	private static final String EXCLUSION_PATTERN = "^$|^" + HOST_PATTERN + "(,"
			+ HOST_PATTERN + ")*$";
	private static final String CASE_INSENSITIVE_FLAG = "(?i)";

	private final InetSocketAddress address;
	private final ProxyType type;
	private final List<String> exclusions;

	public ProxySettings(InetSocketAddress address, ProxyType type, List<String> exclusions) {
		this.address = address;
		this.type = type;
		this.exclusions = exclusions;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public ProxyType getType() {
		return type;
	}

	public boolean isHostExcluded(String host) {
		for (String exclusion : exclusions) {
			if (Strings.isNullOrEmpty(exclusion)) {
				continue;
			}

			String regex = PARSER.wildcardToRegex(exclusion);
			// exclusions are case-insensitive regexes

			if (Pattern.matches(regex, host)) {
				LOG.debug("Host {} is excluded from proxy server {}! Matched exclusion list {}", host, address, exclusions);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if ((o == null) || !Objects.equals(getClass(), o.getClass())) {
			return false;
		}

		ProxySettings that = (ProxySettings) o;

		if (!Objects.equals(address, that.address)) {
			return false;
		}

		if (type != that.type) {
			return false;
		}

		return Objects.equals(exclusions, that.exclusions);
	}

	@Override
	public int hashCode() {
		int result = address.hashCode();

		result = (31 * result) + type.hashCode();

		return result;
	}

	@Override
	public String toString() {
		return "ProxySettings{"
				+ "address=" + address
				+ ", type=" + type
				+ ", exclusions=" + exclusions
				+ '}';
	}

	// parsing

	public static final ExclusionParser PARSER = new ExclusionParser();

	public static List<String> parseExclusions(String exclusions) {
		return PARSER.parseList(exclusions);
	}

	public static final class ExclusionParser {
		private String wildcardToRegex(String wildcardMatcher) {
			// keep trailing empty parts so a trailing wildcard still matches
			String[] parts = wildcardMatcher.split("\\*", -1);

			// Example: "*.corp" splits into "" and ".corp", giving (?i)\Q\E.*\Q.corp\E. Quoting
			// keeps dots literal, and each * becomes .*.
			StringBuilder builder = new StringBuilder(CASE_INSENSITIVE_FLAG);
			builder.append(Pattern.quote(parts[0]));
			for (int i = 1; i < parts.length; i++) {
				builder.append(".*")
						.append(Pattern.quote(parts[i]));
			}

			return builder.toString();
		}

		public List<String> parseList(String exclusions) {
			if (Strings.isNullOrEmpty(exclusions)) {
				LOG.debug("Exclusion list is empty. Returning empty list");
				return Collections.emptyList();
			}

			if (!Pattern.matches(EXCLUSION_PATTERN, exclusions)) {
				LOG.warn("Exclusion list \"{}\"is not valid! Ignoring.", exclusions);

				return Collections.emptyList();
			}

			// Lowercasing with the root locale keeps the result independent of the device
			// language.
			return Arrays.asList(exclusions.toLowerCase(Locale.ROOT).split(","));
		}
	}
}
