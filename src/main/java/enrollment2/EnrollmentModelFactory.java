/*
 * Builds EnrollmentModel instances from an EnrollmentConfig in two ways. createEnrollmentModel
 * trims site, tag and device name, turning nulls into empty strings. It validates the raw
 * enrollment id and takes URL validity from config.isSecure(). createEnrollmentModelFromId first
 * reads the id as a URI: an id parseUrl accepts is kept and flagged as a valid URL, otherwise a
 * non-empty URI host replaces it before validation. That path trims site and tag but keeps nulls,
 * and passes the device name through unchanged.
 */
package enrollment2;

import com.google.common.base.Optional;
import com.google.inject.Singleton;

import app.dse.EnrollUrlHelper;
import app.enrollment5.EnrollmentConfig;
import app.util2.NetworkAddressUtils;
import app.util2.StringUtils;
import app.util2.ValidationUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EnrollmentModelFactory {

    private static final Logger logger = LoggerFactory.getLogger(EnrollmentModelFactory.class);

    public EnrollmentModelFactory() {
    }

    public EnrollmentModel createEnrollmentModel(EnrollmentConfig config) {
        // A null site name becomes an empty string before setSiteName runs its URL check, so the
        // validators never see null here.
        final String siteName = Optional.fromNullable(config.getSiteName()).isPresent() ?
                Optional.fromNullable(config.getSiteName()).get().trim() : "";
        final String deviceClass = Optional.fromNullable(config.getTagName()).isPresent() ?
                Optional.fromNullable(config.getTagName()).get().trim() : "";
        final String deviceName = Optional.fromNullable(config.getDeviceName()).isPresent() ?
                Optional.fromNullable(config.getDeviceName()).get().trim() : "";
        logger.debug("EnrollmentModel {}|{}|{}|{}", config.getSiteName(), config.getTagName(), config.getEnrollmentId(), config.getDeviceName());

        return new EnrollmentModel.Builder(config.getEnrollmentId())
                .setSiteName(siteName)
                .setDeviceName(deviceName)
                .setDeviceClass(deviceClass)
                .setEnrollmentIdFlag(ValidationUtils.isEnrollmentIdFlag(config.getEnrollmentId()))
                .setHostNameValid(NetworkAddressUtils.isValidDomain(config.getEnrollmentId()))
                .setEnrollmentUrlValid(config.isSecure())
                .build();
    }

    public EnrollmentModel createEnrollmentModelFromId(EnrollmentConfig config) {
        final String enrollmentId = config.getEnrollmentId();
        String hostName = enrollmentId;
        boolean enrollmentUrlValid = false;
        try {
            // The URI is built first, so a syntax error skips both branches: the raw id stays as
            // the host name and enrollmentUrlValid stays false.
            URI uri = new URI(hostName);
            if (parseUrl(hostName).isPresent()) {
                enrollmentUrlValid = true;
            } else {
                // An id with no URI host, such as a bare word, stays as typed; when a host exists,
                // only the host name is validated and stored.
                if (!StringUtils.isEmpty(uri.getHost())) {
                    hostName = uri.getHost();
                }
            }
        } catch (URISyntaxException e) {
            logger.warn("Enrollment ID is not server URL address: {}", hostName);
        }
        // Unlike createEnrollmentModel, a null site or tag stays null and reaches the validators
        // as null.
        final String siteName = Optional.fromNullable(config.getSiteName()).isPresent() ? Optional.fromNullable(config.getSiteName()).get().trim() : config.getSiteName();
        final String deviceClass = Optional.fromNullable(config.getTagName()).isPresent() ? Optional.fromNullable(config.getTagName()).get().trim() : config.getTagName();
        // The device name is neither trimmed nor null-checked on this path.
        final String deviceName = config.getDeviceName();

        return new EnrollmentModel.Builder(hostName)
                .setSiteName(siteName)
                .setDeviceClass(deviceClass)
                .setDeviceName(deviceName)
                .setEnrollmentIdFlag(ValidationUtils.isEnrollmentIdFlag(hostName))
                .setHostNameValid(NetworkAddressUtils.isValidDomain(hostName))
                .setEnrollmentUrlValid(enrollmentUrlValid)
                .build();
    }

    /**
     * Parses input url. Input url reflects enrollment identifier.
     */
    public static Optional<URL> parseUrl(String input) {
        // Delegates entirely to EnrollUrlHelper; an absent result makes the caller fall back to
        // the URI host.
        return EnrollUrlHelper.parseUrl(input);
    }
}
