/*
 * Builds an EAP Wi-Fi profile from the parameter queue. prepare() reads, in order, the EAP method
 * list, the phase 2 type and a prompt flag. It then either reads a username and password from the
 * queue or, when the flag is "1", blocks on lock until setCredentials() or cancel() runs on
 * another thread. After that come a certificate kind, a certificate serial, an anonymous identity
 * and finally the proxy fields read by the base class. cancel() makes prepare() fail instead of
 * building.
 */
package wifi.profile;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.EnrollmentEnvironment;
import app.util2.StringUtils;
import exceptions.ProfileException;
import wifi.NetworkSettingsBuilder;
import wifi.Phase2AuthType;
import wifi.WifiSecurityMode;

class EapProfileBuilder extends AbstractProfileBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(EapProfileBuilder.class);
    private static final int MAX_ATTEMPTS = 2;

    private final Object lock = new Object();
    private final EnrollmentEnvironment prompter;

    /**
     * Cleared by setCredentials or cancel and never set back to true, so a builder waits at most
     * once.
     */
    private boolean waiting = true;
    /**
     * Set only by cancel; prepare checks it after waking to tell a cancel apart from supplied
     * credentials.
     */
    private boolean cancelled;

    public EapProfileBuilder(NetworkSettingsBuilder config, EnrollmentEnvironment prompter, Queue<String> queue) {
        super(config, queue);
        this.prompter = prompter;
    }

    /**
     * Accepts a numeric code or an enum name, so "1" and "TLS" both give TLS's mode. Anything
     * unmatched, including " TLS" with a leading space, maps to NONE.
     */
    private static int parseEapMethod(String methodText) {
        try {
            final EapType type = EapType.from(Integer.parseInt(methodText));
            return type.getWifiEapMethodMode();
        } catch (NumberFormatException ignore) {
            // do nothing
        }
        return EapType.from(methodText).getWifiEapMethodMode();
    }

    /**
     * ORs together the mode bits of each comma-separated method, so "0,1" combines PEAP and TLS.
     * Null or empty text gives 0, which is then passed to fromMode.
     */
    private static WifiSecurityMode parseEapFlags(String flagText) {
        int methodFlags = 0;
        if (!StringUtils.isEmpty(flagText)) {
            for (String methodText : flagText.split(",")) {
                methodFlags |= parseEapMethod(methodText);
            }
        }
        return WifiSecurityMode.fromMode(methodFlags);
    }

    /**
     * Uses the same numeric-or-name rule as parseEapMethod; unmatched values give Phase2Type NONE.
     */
    private static Phase2AuthType parsePhase2Type(String phase2TypeText) {
        try {
            final Phase2Type phase2Type = Phase2Type.from(Integer.parseInt(phase2TypeText));
            return phase2Type.getWifiPhase2Auth();
        } catch (NumberFormatException ignore) {
            // do nothing
        }
        return Phase2Type.from(phase2TypeText).getWifiPhase2Auth();
    }

    @Override
    public void setCredentials(Object... params) {
        if (params.length >= 2) {
            final String username = (String) params[0];
            LOG.debug("user: {}", username);
            getConfig().withUsername(username);
            final String password = (String) params[1];
            getConfig().withPassword(password);
        }
        // waiting is changed under the same lock that prepare waits on, and notifyAll wakes it.
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    @Override
    public void cancel() {
        // cancelled is set before the waiter is woken, so prepare sees it as soon as its loop
        // ends.
        synchronized (lock) {
            cancelled = true;
            waiting = false;
            lock.notifyAll();
        }
    }

    @Override
    protected void prepare() throws ProfileException {
        LOG.debug("Call");
        getConfig().withEapMethod(parseEapFlags(getQueue().poll()));
        getConfig().withPhase2Auth(parsePhase2Type(getQueue().poll()));

        // Flag "1" means the credentials come from the user; in that branch no username or
        // password entries are read from the queue.
        if ("1".equals(getQueue().poll())) {
            prompter.requestCredentials(); // Prompt user for credentials
            // requestCredentials is called before the lock is taken. If setCredentials runs first,
            // waiting is already false and the loop exits without waiting.
            synchronized (lock) {
                try {
                    // Looping on waiting, rather than waiting once, guards against wakeups that
                    // come before either method has run.
                    while (waiting) {
                        lock.wait();
                    }
                } catch (final InterruptedException e) {
                    // an interrupt stops waiting for credentials
                    Thread.currentThread().interrupt();
                    throw new ProfileException("Interrupted while waiting for credentials.");
                }
                // Waiting ended through setCredentials() or cancel().
                if (cancelled) {
                    throw new ProfileException("Rejected by user.");
                }
            }
        } else {
            getConfig().withUsername(getQueue().poll());
            getConfig().withPassword(getQueue().poll());
        }

        // The certificate kind comes before the serial. "root" sets the CA certificate and any
        // other value sets the user certificate. An empty serial is stored as null.
        final boolean isRootCert = "root".equals(getQueue().poll());
        final String certSerial = getQueue().poll();
        if (isRootCert) {
            getConfig().withCaCertSerial(StringUtils.isEmpty(certSerial) ? null : certSerial);
            getConfig().withCaCertIssuer("TestIssuer");
        } else {
            getConfig().withUserCertSerial(StringUtils.isEmpty(certSerial) ? null : certSerial);
            getConfig().withUserCertIssuer("TestIssuer");
        }
        getConfig().withAnonIdentity(getQueue().poll());

        // Called last so the proxy fields are read after all EAP fields.
        super.prepare();
    }


    /**
     * Maps phase 2 codes and names to Phase2AuthType; both lookups fall back to NONE.
     */
    private enum Phase2Type {
        NONE(0, Phase2AuthType.NONE),
        PAP(1, Phase2AuthType.PAP),
        MSCHAP(2, Phase2AuthType.MSCHAP),
        MSCHAPV2(3, Phase2AuthType.MSCHAPV2),
        GTC(4, Phase2AuthType.GTC);

        private final int code;
        private final Phase2AuthType method;

        Phase2Type(int code, Phase2AuthType method) {
            this.code = code;
            this.method = method;
        }

        public static Phase2Type from(int code) {
            for (Phase2Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }

        public static Phase2Type from(String name) {
            for (Phase2Type type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return NONE;
        }

        public Phase2AuthType getWifiPhase2Auth() {
            return method;
        }
    }

    /**
     * NONE has code -1, so "-1" and any unmatched code or name select it.
     */
    private enum EapType {
        NONE(-1, WifiSecurityMode.NONE),
        PEAP(0, WifiSecurityMode.PEAP),
        TLS(1, WifiSecurityMode.TLS),
        LEAP(2, WifiSecurityMode.LEAP),
        TTLS(3, WifiSecurityMode.TTLS),
        EAP_FAST(4, WifiSecurityMode.FAST);

        private final int code;
        private final WifiSecurityMode method;

        EapType(int code, WifiSecurityMode method) {
            this.code = code;
            this.method = method;
        }

        public static EapType from(int code) {
            for (EapType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }

        public static EapType from(String name) {
            for (EapType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * Returned as an int so parseEapFlags can OR several methods together.
         */
        public int getWifiEapMethodMode() {
            return method.getMode();
        }
    }
}
