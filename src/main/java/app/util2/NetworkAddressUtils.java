/*
 * Checks and converts network address text: it formats an int as dotted IPv4, validates hosts and
 * domain names, and pulls a port number out of a string.
 */
package app.util2;

import com.google.common.base.Optional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.InetAddressValidator;

public final class NetworkAddressUtils {

	public static final int MIN_DOMAIN_PARTS = 2;

	public static final int MIN_HOSTNAME_LENGTH = 3;

	public static final int MAX_HOSTNAME_LENGTH = 255;

	public static final int MIN_PART_LENGTH = 1;

	public static final String HTTPS_PREFIX = "https://";

	public static final String HTTP_PREFIX = "http://";

	public static final int MAX_PORT = 65535;

	public static final int MIN_PORT = 0;

	public static final int MAX_OCTET = 0xFF;

	public static final int HTTPS_PREFIX_LENGTH = 8;

	private static InetAddressValidator validator = InetAddressValidator.getInstance();

	private NetworkAddressUtils() {
	}

	public static String ipv4FromInt(int address) {
		return   (MAX_OCTET & address)
				+ "." + (MAX_OCTET & (address >>>= 8))
				+ "." + (MAX_OCTET & (address >>>= 8))
				+ "." + (MAX_OCTET & (address >>>= 8));
	}

	public static boolean isValidHost(String entry)
	{
		String address = entry.toLowerCase();
		// Everything up to and including the first scheme prefix is dropped, and then the path
		// from the first slash on.
		if (address.contains("https://") ) {
			address = address.substring(address.indexOf("https://") + HTTPS_PREFIX_LENGTH, address.length());
		} else if (address.contains(HTTP_PREFIX) ) {
			address = address.substring(address.indexOf(HTTP_PREFIX) + HTTP_PREFIX.length(), address.length());
		}
		if (address.contains("/")) {
			address = address.substring(0, address.indexOf('/'));
		}
		// The validator accepts only IPv4 or IPv6 literals, so a name such as "example.com" is
		// rejected.
		return validator.isValid(address);
	}

	public static boolean isValidDomain(String domain)
	{
		if ((domain == null) || (domain.trim().length() < MIN_HOSTNAME_LENGTH)) {
			return false;
		}
		if (domain.length() > MAX_HOSTNAME_LENGTH) {
			return false;
		}
		// split drops trailing empty strings, so "a.b." has two parts and passes, while "ab." has
		// one and fails.
		String[] parts = domain.trim().split("\\.");
		if (parts.length < MIN_DOMAIN_PARTS) {
			return false;
		}
		for (String part : parts) {
			if ((part == null) || (part.trim().length() < MIN_PART_LENGTH)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isValidPort(int port) {
		return (port >= MIN_PORT) && (port <= MAX_PORT);
	}

	public static Optional<Integer> extractPort(String input) {
		// Only the first colon followed by digits is examined; "host:70000" yields absent because
		// 70000 exceeds MAX_PORT.
		Pattern pattern = Pattern.compile(":[0-9]+");
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			Optional<Integer> value = ParseUtils.parseInt(matcher.group().substring(1));
			if (value.isPresent() && isValidPort(value.get())) {
				return value;
			}
		}
		return Optional.absent();
	}
}
