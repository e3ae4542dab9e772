/*
 * Bundles the settings, session id, identifier and credentials of one VPN profile. Its getters
 * derive the profile name, a profile key and a qualified user name from them. Builder starts from
 * empty defaults with AUTOMATIC auth mode. Its setters change fields of one shared settings
 * object, and build() then assembles the profile.
 */
package app.vpn;

import app.util2.StringUtils;

public class VpnProfile {
    private final VpnSessionId hostInfo;
    private final VpnProfileBase identifier;
    private final VpnCredentials credential;
    private final VpnSettings serverInfo;

    public VpnProfile(VpnSettings serverInfo, VpnSessionId hostInfo, VpnProfileBase identifier, VpnCredentials credential) {
        this.serverInfo = serverInfo;
        this.hostInfo = hostInfo;
        this.identifier = identifier;
        this.credential = credential;
    }

    public VpnCredentials getCredential() {
        return this.credential;
    }

    public String getHost() {
        return this.hostInfo.getSessionId();
    }

    public VpnSessionId getHostInfo() {
        return this.hostInfo;
    }

    /**
     * Joins the session id and the profile name with a pipe: session "s1" and profile "work" give
     * "s1|work". If either value is null, the text "null" appears in its place.
     */
    public String getProfileKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.hostInfo.getSessionId());
        sb.append("|");
        sb.append(this.serverInfo.getProfileName());
        return sb.toString();
    }

    public String getName() {
        return this.serverInfo.getProfileName();
    }

    public VpnProfileBase getIdentifier() {
        return this.identifier;
    }

    public String getIdentifierValue() {
        return this.identifier.getTag();
    }

    public VpnSettings getServerInfo() {
        return this.serverInfo;
    }

    public String getQualifiedUsername() {
        if (StringUtils.isNullOrEmpty(this.serverInfo.getUserDomain())) {
            return this.serverInfo.getUserName();
        }
        return String.format("%s\\%s", new Object[]{this.serverInfo.getUserDomain(), this.serverInfo.getUserName()});
    }

    public static class Builder {
        /**
         * These defaults sit in final fields, so every build() from one builder passes the same
         * VpnSettings instance, and later setter calls also change profiles already built. No
         * setter replaces the identifier, so every built profile keeps the empty-tag base
         * identifier.
         */
        private final VpnSettings serverInfo = new VpnSettings("", "", "", "", "", AuthMode.AUTOMATIC);
        private VpnSessionId hostInfo = new VpnSessionId("");
        private final VpnProfileBase identifier = new VpnProfileBase("");
        private VpnCredentials credential = new VpnCredentials("", "", "", "");

        public VpnProfile build() {
            return new VpnProfile(this.serverInfo, this.hostInfo, this.identifier, this.credential);
        }

        public Builder setCredential(VpnCredentials credential) {
            this.credential = credential;
            return this;
        }

        public Builder setHostInfo(VpnSessionId hostInfo) {
            this.hostInfo = hostInfo;
            return this;
        }

        public Builder setName(String name) {
            this.serverInfo.setProfileName(name);
            return this;
        }

        public Builder setHostName(String hostName) {
            this.serverInfo.setPassword(hostName);
            return this;
        }

        public Builder setAuthMethod(String authMethod) {
            this.serverInfo.setProfileName(authMethod);
            return this;
        }

        public Builder setGroup(String group) {
            this.serverInfo.setServerName(group);
            return this;
        }

        public Builder setRealm(String realm) {
            this.serverInfo.setUserName(realm);
            return this;
        }
    }
}
