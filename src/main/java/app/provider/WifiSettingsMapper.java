/*
 * Copies enterprise Wi-Fi fields from ContentValues into a NetworkSettingsBuilder. applyValues
 * sets the username and anonymous identity, the EAP method and phase-2 auth when they are given,
 * and the domain suffix match. applyCaValues then adds the CA and user certificate serial and
 * issuer pairs. An absent key reads as the empty string, which the code treats as not set.
 */
package app.provider;

import android.content.ContentValues;

import wifi.Phase2AuthType;
import wifi.NetworkSettingsBuilder;
import wifi.WifiSecurityMode;

public final class WifiSettingsMapper {
    private static final String EAP_METHOD_KEY = "network_eap_method_key";
    private static final String PHASE_2_AUTHENTICATION_KEY = "phase_2_authentication_key";
    private static final String NETWORK_IDENTITY_KEY = "network_identity_key";
    private static final String ANONYMOUS_NETWORK_IDENTITY_KEY = "anonymous_network_identity_key";
    private static final String CA_SERIAL_NUMBER_KEY = "ca_serial_number_key";
    private static final String CA_ISSUER_DN_KEY = "ca_issuer_dn_key";
    private static final String USER_SERIAL_NUMBER_KEY = "user_serial_number_key";
    private static final String USER_ISSUER_DN_KEY = "user_issuer_dn_key";
    private static final String DOMAIN_SUFFIX_MATCH_KEY = "domain_suffix_match";
    private static final String EMPTY_VALUE = "";

    private WifiSettingsMapper() {
    }

    static void applyValues(ContentValues values, NetworkSettingsBuilder builder) {
        // A key that is present with a null value gives null here, not the empty string.
        String eapMethodKey = values.containsKey(EAP_METHOD_KEY) ? values.getAsString(EAP_METHOD_KEY) : EMPTY_VALUE;
        String phase2Auth = values.containsKey(PHASE_2_AUTHENTICATION_KEY) ? values.getAsString(PHASE_2_AUTHENTICATION_KEY) : EMPTY_VALUE;
        String username = values.containsKey(NETWORK_IDENTITY_KEY) ? values.getAsString(NETWORK_IDENTITY_KEY) : EMPTY_VALUE;
        String anonIdentifier = values.containsKey(ANONYMOUS_NETWORK_IDENTITY_KEY) ? values.getAsString(ANONYMOUS_NETWORK_IDENTITY_KEY) : EMPTY_VALUE;
        // Username and anonymous identity are always passed to the builder, as the empty string
        // when absent.
        builder.withUsername(username);
        builder.withAnonIdentity(anonIdentifier);
        // Only a non-empty name is converted. valueOf needs the exact enum constant name and
        // throws IllegalArgumentException for any other spelling, such as a lowercase one.
        if (!EMPTY_VALUE.equals(eapMethodKey)) {
            builder.withEapMethod(WifiSecurityMode.valueOf(eapMethodKey));
        }
        if (!EMPTY_VALUE.equals(phase2Auth)) {
            builder.withPhase2Auth(Phase2AuthType.valueOf(phase2Auth));
        }
        // Read without a containsKey check, so an absent key passes null to the builder rather
        // than the empty string.
        builder.withDomainSuffixMatch(values.getAsString(DOMAIN_SUFFIX_MATCH_KEY));
        applyCaValues(values, builder);
    }

    private static void applyCaValues(ContentValues values, NetworkSettingsBuilder builder) {
        String caSerial = values.containsKey(CA_SERIAL_NUMBER_KEY) ? values.getAsString(CA_SERIAL_NUMBER_KEY) : EMPTY_VALUE;
        String caIssuer = values.containsKey(CA_ISSUER_DN_KEY) ? values.getAsString(CA_ISSUER_DN_KEY) : EMPTY_VALUE;
        String userCertSerial = values.containsKey(USER_SERIAL_NUMBER_KEY) ? values.getAsString(USER_SERIAL_NUMBER_KEY) : EMPTY_VALUE;
        String userCertIssuer = values.containsKey(USER_ISSUER_DN_KEY) ? values.getAsString(USER_ISSUER_DN_KEY) : EMPTY_VALUE;
        // The issuer is set only together with a non-empty serial. An issuer given without a
        // serial is ignored, and a serial given without an issuer sends the empty string as the
        // issuer.
        if (!EMPTY_VALUE.equals(caSerial)) {
            builder.withCaCertSerial(caSerial);
            builder.withCaCertIssuer(caIssuer);
        }
        // The user certificate follows the same pairing rule as the CA certificate.
        if (!EMPTY_VALUE.equals(userCertSerial)) {
            builder.withUserCertSerial(userCertSerial);
            builder.withUserCertIssuer(userCertIssuer);
        }
    }
}
