/*
 * Turns a stored custom data URI into a CustomDataItem. The raw string is patched so java.net.URI
 * accepts it, and then the scheme, host-plus-path and query are read. A split-off fragment is
 * glued back onto the query, which is then cut into key-value parameters.
 */
package app.customdata;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Parses custom data URIs using {@link URI}.
 */
public final class CustomDataUriParser {

  private static final String PARAM_SEPARATOR = "&";
  private static final String KEY_VALUE_SEPARATOR = "=";

  private CustomDataUriParser() {
  }

  /**
   * Collapses every "///" to "//", so the first path segment becomes the host, and percent-encodes
   * characters URI rejects; getPath and getQuery decode them back.
   */
  private static String normalizeUri(final String uri) {
    return uri.replace("///", "//")
            .replace(" ", "%20")
            .replace("<", "%3C")
            .replace(">", "%3E")
            .replace("|", "%7C");
  }

  private static String extractKey(final String keyValuePair) {
    final int keyValueSeparatorPosition = keyValuePair.indexOf(KEY_VALUE_SEPARATOR);
    // A pair without "=" or starting with "=" yields an empty key and an empty value.
    if (keyValueSeparatorPosition > 0) {
      return keyValuePair.substring(0, keyValueSeparatorPosition);
    }
    return "";
  }

  private static String extractValue(final String keyValuePair) {
    final int keyValueSeparatorPosition = keyValuePair.indexOf(KEY_VALUE_SEPARATOR);
    if (keyValueSeparatorPosition > 0) {
      return keyValuePair.substring(keyValueSeparatorPosition + 1);
    }
    return "";
  }

  private static Map<String, String> parseParameters(final String query) {
    if (query == null) {
      return Collections.EMPTY_MAP;
    }
    // Duplicate keys, including two pairs without a key, make toUnmodifiableMap throw
    // IllegalStateException, which parse turns into a parse exception.
    return Arrays.stream(query.split(PARAM_SEPARATOR))
            .collect(Collectors.toUnmodifiableMap(CustomDataUriParser::extractKey, CustomDataUriParser::extractValue));
  }

  /**
   * Puts back a '#' that URI split off as a fragment, e.g. query "XP=a" and fragment "b" give
   * "XP=a#b".
   */
  private static String buildQueryString(final URI customDataStorageUriParsed) {
    final String queryOriginal = customDataStorageUriParsed.getQuery();
    final String fragmentOriginal = customDataStorageUriParsed.getFragment();
    if (fragmentOriginal == null || queryOriginal == null) {
      return queryOriginal;
    } else {
      return String.format("%s#%s", queryOriginal, fragmentOriginal);
    }
  }

  public static CustomDataItem parse(final String name, final String customDataStorageUri)
      throws CustomDataParseException {
    try {
      final URI customDataStorageUriParsed = new URI(normalizeUri(customDataStorageUri));
      final String scheme = customDataStorageUriParsed.getScheme();
      final String path = "/" + customDataStorageUriParsed.getHost() + customDataStorageUriParsed.getPath();
      final String query = buildQueryString(customDataStorageUriParsed);
      final Map<String, String> parameters = parseParameters(query);

      return new CustomDataItem(name, scheme, path, parameters);
    } catch (URISyntaxException e) {
      throw new CustomDataParseException(
          "Unable to parse custom data URI " + customDataStorageUri, e);
    } catch (IllegalStateException e) {
      throw new CustomDataParseException(
          "Unable to parse custom data URI " + customDataStorageUri, e);
    }
  }
}
