/*
 * Holds the settings for one certificate install: its path, type, password, install mode, store
 * choice, alias, issuer, serial number and payload identifiers. The varargs constructor reads flag
 * and value pairs, and each setter cleans up its value. The other constructors take values
 * directly and copy the certificate bytes. For payloads built from arguments, isValid checks that
 * a path and a type were set, and loadCertificateBytes reads the file. loadCertificateBytes must
 * run before getCertificateBytes, since that getter copies whatever array the reader stored.
 */
package certificate;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.PayloadIdentity;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;
import app.util2.StringUtils;

public final class CertificatePayload implements PayloadIdentity {
    /**
     * Flags are matched without regard to case, so -CERT and -Cert work like -cert.
     */
    public static final String CERT_ARG = "-cert";
    public static final String CERT_TYPE_ARG = "-ctype";
    public static final String PASSWORD_ARG = "-pwd";
    public static final String INSTALL_TYPE_ARG = "-itype";
    public static final String STORAGE_ARG = "-storage";
    public static final String ISSUER_ARG = "-issuer";
    public static final String SERIAL_NUMBER_ARG = "-sn";

    private static final String ALIAS_ARG = "-alias";
    private static final String PAYLOAD_ID_ARG = "-PayloadId";
    private static final String PAYLOAD_TYPE_ID_ARG = "-PayloadTypeId";

    /**
     * setUseMyStore compares the storage value against this one, ignoring case.
     */
    private static final String STORE_MY = "MY";
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final Logger LOG = LoggerFactory.getLogger(CertificatePayload.class);
    private static final String DEFAULT_PASSWORD = "ACME";
    /**
     * Each flag takes two entries: the flag name followed by its value.
     */
    private static final int ARG_STEP = 2;
    /**
     * Expands tokens in the certificate path when it is set from arguments.
     */
    private final PathProvider certificateProvider;
    /**
     * Reads the certificate file in loadCertificateBytes.
     */
    private final FileStoreApi fileReader;

    private String certificatePath;
    private byte[] certificateBytes;
    private CertificateType certType;
    private String password;
    private String installType;
    private String alias;
    private String payloadId;
    /**
     * Stays -1 unless a -PayloadTypeId value parses.
     */
    private int payloadTypeId = -1;
    private boolean useMyStore;
    private String issuer;
    private String serialNumber;

    /**
     * Reads arguments as flag and value pairs. For example, {"-cert", "a.pem", "-ctype", "PKCS12",
     * "-itype", "ui"} sets the path, the type and the ui install mode, and leaves the default
     * password and the MY store off.
     */
    public CertificatePayload(final PathProvider certificateProvider, final FileStoreApi fileReader, final String... args) {
        this.certificateProvider = certificateProvider;
        this.fileReader = fileReader;

        // Defaults apply before parsing, so a flag that is missing or has a null value keeps these
        // values.
        password = DEFAULT_PASSWORD;
        useMyStore = false;
        installType = "silent";

        // Advancing by two visits only flag positions. A flag that appears twice takes its last
        // value, and unknown flags are skipped.
        for (int i = 0, length = args.length; i < length; i += 2) {
            final String arg = args[i];
            // With ARG_STEP of 2, this is the entry right after the flag, args[i + 1].
            final String value = args[i + ARG_STEP - 1];

            if (value != null) {
                if (CERT_ARG.equalsIgnoreCase(arg)) {
                    setCertificatePath(value);
                } else if (CERT_TYPE_ARG.equalsIgnoreCase(arg)) {
                    setCertType(value);
                } else if (PASSWORD_ARG.equalsIgnoreCase(arg)) {
                    setPassword(value);
                } else if (INSTALL_TYPE_ARG.equalsIgnoreCase(arg)) {
                    setInstallType(value);
                } else if (STORAGE_ARG.equalsIgnoreCase(arg)) {
                    setUseMyStore(value);
                } else if (ALIAS_ARG.equalsIgnoreCase(arg)) {
                    setAlias(value);
                } else if (PAYLOAD_ID_ARG.equalsIgnoreCase(arg)) {
                    setPayloadId(value);
                } else if (PAYLOAD_TYPE_ID_ARG.equalsIgnoreCase(arg)) {
                    setPayloadTypeId(value);
                } else if (ISSUER_ARG.equalsIgnoreCase(arg)) {
                    setIssuer(value);
                } else if (SERIAL_NUMBER_ARG.equalsIgnoreCase(arg)) {
                    setSerialNumber(value);
                }
            }
        }
    }

    private void setPassword(final String password) {
        if (password != null) {
            this.password = password;
        }
    }

    /**
     * The path is normalized before tokens are expanded, so token expansion sees the cleaned
     * string.
     */
    private void setCertificatePath(final String certificatePath) {
        final String path = StringUtils.normalize(certificatePath);
        this.certificatePath = certificateProvider.expandPathTokens(path);
    }

    private void setCertType(final String certType) {
        // Whatever fromString returns is stored, and isValid treats a null type as invalid.
        this.certType = CertificateType.fromString(certType);
    }

    /**
     * Only silent in any letter case keeps silent mode. Any other value, such as prompt, selects
     * ui.
     */
    private void setInstallType(final String installType) {
        if ("silent".equalsIgnoreCase(installType)) {
            this.installType = "silent";
        } else {
            this.installType = "ui";
        }
    }

    /**
     * Only MY in any letter case turns the store on. A later -storage with another value turns it
     * off again.
     */
    private void setUseMyStore(final String storePreference) {
        useMyStore = STORE_MY.equalsIgnoreCase(storePreference);
    }

    /**
     * Turns a null array into a shared empty array and copies any other array, so callers cannot
     * change the payload through the array they passed in.
     */
    private static byte[] copyBytes(final byte[] in) {
        if (in == null) {
            return EMPTY_BYTES;
        }

        final byte[] out = new byte[in.length];
        System.arraycopy(in, 0, out, 0, out.length);
        return out;
    }

    private void setPayloadId(final String payloadId) {
        this.payloadId = payloadId;
    }

    public void loadCertificateBytes() throws IOException {
        // Replaces any bytes set earlier, including bytes passed to the direct constructors.
        certificateBytes = fileReader.readBytes(certificatePath);
    }

    public boolean isValid() {
        // Only the path and the type are checked. The bytes, password and install mode are not.
        return certificatePath != null &&
                certType != null;
    }

    public void setAlias(final String alias) {
        if (alias != null) {
            this.alias = alias;
        }
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Integer.decode also accepts hex and octal forms, so 0x10 gives 16. If parsing fails, the
     * error is logged and the previous value, -1 by default, is kept.
     */
    public void setPayloadTypeId(final String payloadTypeId) {
        try {
            this.payloadTypeId = Integer.decode(payloadTypeId);
        } catch (NumberFormatException ex) {
            LOG.error("Cannot parse PayloadTypeId", ex);
        }
    }

    public boolean isUseMyStore() {
        return useMyStore;
    }

    @Override
    public String getPayloadId() {
        return payloadId;
    }

    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    public String getAlias() {
        return alias;
    }

    public String getPassword() {
        return password;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public CertificateType getCertType() {
        return certType;
    }

    public byte[] getCertificateBytes() {
        // Returns a copy, so changes by the caller do not reach the stored bytes.
        return Arrays.copyOf(certificateBytes, certificateBytes.length);
    }

    public String getInstallType() {
        return installType;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Construct payload command
     *
     * @param certificatePath path to certificate file
     * @param certificateBytes certificate contents
     * @param certType certificate type
     * @param password password
     * @param installType install type silent or UI
     */
    public CertificatePayload(final PathProvider certificateProvider, final FileStoreApi fileReader, final String certificatePath, final byte[] certificateBytes, CertificateType certType, String password, String installType) {
        // Values are stored as given, with no defaults. A null password or install type stays
        // null, alias, issuer and serial number stay null, payloadTypeId stays -1 and the MY store
        // stays off.
        this.certificateProvider = certificateProvider;
        this.fileReader = fileReader;
        this.certificatePath = certificatePath;
        this.certificateBytes = copyBytes(certificateBytes);
        this.certType = certType;
        this.password = password;
        this.installType = installType;
    }

    /**
     * Construct payload command including alias
     *
     * @param certificatePath path to certificate file
     * @param certificateBytes certificate contents
     * @param certType certificate type
     * @param password password
     * @param installType install type silent or UI
     * @param alias alias
     */
    public CertificatePayload(final PathProvider certificateProvider, final FileStoreApi fileReader, final String certificatePath, final byte[] certificateBytes, CertificateType certType, String password, String installType, String alias) {
        this(certificateProvider, fileReader, certificatePath, certificateBytes, certType, password, installType);
        this.alias = alias;
    }

    /**
     * Construct payload command including alias
     *
     * @param certificatePath path to certificate file
     * @param certificateBytes certificate contents
     * @param certType certificate type
     * @param password password
     * @param installType install type silent or UI
     * @param alias alias
     * @param issuer certificate issuer
     * @param serialNumber certificate serial number
     * @param payloadTypeId certificate payload type
     */
    public CertificatePayload(final PathProvider certificateProvider, final FileStoreApi fileReader, final String certificatePath, final byte[] certificateBytes, CertificateType certType, String password, String installType, String alias, String issuer, String serialNumber, int payloadTypeId) {
        // The alias is set by the chained constructor, and the remaining fields are filled in
        // afterwards.
        this(certificateProvider, fileReader, certificatePath, certificateBytes, certType, password, installType, alias);
        this.payloadTypeId = payloadTypeId;
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

}
