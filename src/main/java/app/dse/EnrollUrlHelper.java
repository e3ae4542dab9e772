package app.dse;

import enrollment2.EnrollmentModel;

import com.google.common.base.Optional;

import app.util2.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EnrollUrlHelper {
    public static final String HTTPS_SCHEME = "https://";
    public static final String ENROLL_INFO_PATH = "/mc/EnrollInfo";
    public static final String DEVICE_FAMILY_QUERY = "/?deviceFamily=";
    public static final String ROOT_PATH = "/";
    private static final int ENROLL_VERSION = 1;

    private EnrollUrlHelper() {
    }

    /**
     * getPort is -1 when the address had none, which the URL constructor treats as no explicit
     * port; a malformed rebuild falls back to the unchanged URL.
     */
    private static String buildEnrollUrl(final int deviceFamily, final URL orgUrl) {
        try {
            final String enrollInfoPath = buildEnrollPath(deviceFamily, orgUrl);
            final URL newUrl = new URL(orgUrl.getProtocol(), orgUrl.getHost(), orgUrl.getPort(), enrollInfoPath);
            return newUrl.toString();
        } catch (final MalformedURLException e) {
            return orgUrl.toString();
        }
    }

    /**
     * "/enroll" or "/Enroll/" with family 4 gives "/mc/EnrollInfo/?deviceFamily=4", as do "" and
     * "/"; "/enroll/12/" gives "/mc/EnrollInfo/12"; "/12/" keeps its slash as
     * "/mc/EnrollInfo/12/"; anything else, including a path with a query, is kept.
     */
    private static String buildEnrollPath(final int deviceFamily, final URL orgUrl) {
        String enrollInfoPath;
        final String orgPath = orgUrl.getFile();

        if (orgPath.matches("(?i)^/enroll/?$")) {
            enrollInfoPath = ENROLL_INFO_PATH + DEVICE_FAMILY_QUERY + deviceFamily;
        } else if (orgPath.matches("^(?i)/enroll/[0-9]+/?$")) {
            final Matcher matcher = Pattern.compile("/[0-9]+").matcher(orgPath);
            if (!matcher.find()) {
                return orgPath;
            }
            enrollInfoPath = ENROLL_INFO_PATH + matcher.group();
        } else if (StringUtils.isEmpty(orgPath) || ROOT_PATH.equals(orgPath)) {
            enrollInfoPath = ENROLL_INFO_PATH + DEVICE_FAMILY_QUERY + deviceFamily;
        } else if (orgPath.matches("^/[0-9]+/?$")) {
            enrollInfoPath = ENROLL_INFO_PATH + orgPath;
        } else {
            enrollInfoPath = orgPath;
        }
        return enrollInfoPath;
    }

    public static com.google.common.base.Optional<URL> parseUrl(final String enrollAddress) {
        com.google.common.base.Optional<URL> url;
        try {
            url = Optional.of(new URL(enrollAddress));
        } catch (final MalformedURLException e) {
            try {
                url = Optional.of(new URL(HTTPS_SCHEME + enrollAddress));
            } catch (final MalformedURLException e1) {
                url = Optional.absent();
            }
        }

        if (enrollAddress.indexOf('.') < 1) {
            url = Optional.absent();
        }

        return url;
    }

    /**
     * 4 and 6 are the codes DseEnrollmentService derives from OS subtypes 85 and 95.
     */
    private static boolean isLegacyFamily(final int rule2DeviceFamily) {
        return rule2DeviceFamily == 4 || rule2DeviceFamily == 6;
    }

    private static boolean requiresVerification(final EnrollmentModel enrollmentModel) {
        return enrollmentModel.isEnrollmentUrlValid();
    }

    /**
     * Only the id changes; device class, site name and the three flags are copied to the new
     * model.
     */
    public static EnrollmentModel withDeviceFamily(final EnrollmentModel enrollmentModel, final int deviceFamily) {
        final String transformedId;

        if (isLegacyFamily(deviceFamily) && requiresVerification(enrollmentModel)) {
            transformedId = buildEnrollUrlFor(enrollmentModel, deviceFamily);
        } else {
            final com.google.common.base.Optional<URL> enrollUrlOpt = parseUrl(enrollmentModel.getEnrollmentId());
            transformedId = enrollUrlOpt.isPresent()
                    ? enrollUrlOpt.get().toString()
                    : enrollmentModel.getEnrollmentId();
        }

        return new EnrollmentModel.Builder(transformedId)
                .setDeviceClass(enrollmentModel.getDeviceClass())
                .setSiteName(enrollmentModel.getSiteName())
                .setHostNameValid(enrollmentModel.isHostNameValid())
                .setEnrollmentIdFlag(enrollmentModel.isEnrollmentIdFlag())
                .setEnrollmentUrlValid(enrollmentModel.isEnrollmentUrlValid())
                .build();
    }

    /**
     * When parseUrl rejects the id, it is returned untouched.
     */
    private static String buildEnrollUrlFor(EnrollmentModel enrollmentModel, int deviceFamily) {
        String transformedId;
        final String enrollmentId = enrollmentModel.getEnrollmentId();
        final com.google.common.base.Optional<URL> enrollUrlOpt = parseUrl(enrollmentId);
        transformedId = enrollUrlOpt.isPresent()
                ? buildEnrollUrl(deviceFamily, enrollUrlOpt.get())
                : enrollmentId;
        return transformedId;
    }
}
