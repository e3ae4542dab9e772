// Stand-in for the VPN profile of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app.
package com.nmwco.mobility.client.sdk.profile;

import java.util.UUID;

public final class ManagedProfile {
    private final UUID profileUuid = UUID.randomUUID();
    private final String profileName;
    private final String serverAddress;
    private final String username;
    private final String password;
    private final String domain;
    private final String eapHostSuffix;
    private final boolean eapValidate;
    private final boolean suppressWarnings;
    private final boolean debugLogging;
    private final byte[] userCertificate;
    private final byte[] caCertificate;

    private ManagedProfile(Builder builder) {
        profileName = builder.name;
        serverAddress = builder.server;
        username = builder.username;
        password = builder.password;
        domain = builder.domain;
        eapHostSuffix = builder.eapHostSuffix;
        eapValidate = builder.eapValidate;
        suppressWarnings = builder.suppressWarnings;
        debugLogging = builder.loggingEnabled;
        userCertificate = builder.userCertificate;
        caCertificate = builder.caCertificate;
    }

    public UUID getProfileUuid() {
        return profileUuid;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    /** The device name is set by the Mobility app, never by a profile. */
    public String getDeviceName() {
        return null;
    }

    public String getEapHostSuffix() {
        return eapHostSuffix;
    }

    public boolean getEapValidate() {
        return eapValidate;
    }

    public boolean suppressWarnings() {
        return suppressWarnings;
    }

    public boolean getDebugLogging() {
        return debugLogging;
    }

    public boolean hasUserCertificatePaylod() {
        return userCertificate != null;
    }

    public boolean hasCACertificatePayload() {
        return caCertificate != null;
    }

    public static final class Builder {
        private String name;
        private String server;
        private String username;
        private String password;
        private String domain;
        private String eapHostSuffix;
        private boolean eapValidate;
        private boolean suppressWarnings;
        private boolean loggingEnabled;
        private byte[] userCertificate;
        private String userCertificatePassword;
        private byte[] caCertificate;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setEapHostSuffix(String eapHostSuffix) {
            this.eapHostSuffix = eapHostSuffix;
            return this;
        }

        public Builder setEapValidate(boolean eapValidate) {
            this.eapValidate = eapValidate;
            return this;
        }

        public Builder setSuppressWarnings(boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder setUserCertificate(byte[] certificate, String password) {
            this.userCertificate = certificate;
            this.userCertificatePassword = password;
            return this;
        }

        public Builder setCACertificate(byte[] certificate) {
            this.caCertificate = certificate;
            return this;
        }

        /** A profile needs at least a name and a server. */
        public ManagedProfile createProfile() throws ManagedProfileException {
            if (name == null || server == null) {
                throw new ManagedProfileException("A profile needs a name and a server");
            }
            return new ManagedProfile(this);
        }
    }
}
