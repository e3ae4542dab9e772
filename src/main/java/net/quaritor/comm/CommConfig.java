/*
 * Declares the settings contract a comm service implements: a service name, a handler factory for
 * each deployment server, a server list, and overridable defaults for connect timeout, enabled
 * state, start action and retry interval. The protocol version is process-wide state kept in a
 * static field of the nested companion singleton. The interface's static getVersion and setVersion
 * delegate to that singleton, so every implementation and caller sees the same value.
 */
package net.quaritor.comm;

import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import proxy2.ProxySettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface CommConfig {
    int VERSION_COMM = 1;
    int VERSION_COMM2 = 2;
    String START_ACTION = "net.quaritor.comm.START_SERVICE";
    CommConfigCompanion COMPANION = CommConfigCompanion.INSTANCE;

    /**
     * Reads the shared version from the companion; the value is not tied to any implementation
     * instance.
     */
    static int getVersion() {
        return CommConfigCompanion.INSTANCE.getVersion();
    }

    static void setVersion(int version) {
        CommConfigCompanion.INSTANCE.setVersion(version);
    }

    String getServiceName();

    ProxySettings createHandler(DeploymentServer server);

    ServerList getConfig();

    default int getConnectTimeout() {
        return 30000;
    }

    default boolean isEnabled() {
        return true;
    }
    default String getStartAction() {
        return "net.quaritor.comm.START_SERVICE";
    }

    default int getRetryInterval() {
        return 300000;
    }

    final class CommConfigCompanion {
        public static final int VERSION_COMM = 1;
        public static final int VERSION_COMM2 = 2;
        public static final String START_ACTION = "net.quaritor.comm.START_SERVICE";
        /**
         * Starts at 1 (VERSION_COMM). It is static, so all callers share it.
         */
        private static int version = 1;

        static final CommConfigCompanion INSTANCE = new CommConfigCompanion();
        private static final Logger LOG;

        static {
            Logger logger = LoggerFactory.getLogger(CommConfig.class);
            LOG = logger;
        }

        private CommConfigCompanion() {
        }

        public static void init() {
        }

        public final int getVersion() {
            return CommConfigCompanion.version;
        }

        /**
         * Accepts only 1 or 2. Any other value, such as 3 or 0, is logged as an error and leaves
         * the current version unchanged.
         */
        public final void setVersion(int newVersion) {
            if (newVersion != VERSION_COMM && newVersion != VERSION_COMM2) {
                LOG.error("Version {} should be only COMM or COMM2", newVersion);
                return;
            }
            LOG.debug("Change to COMM{}", newVersion);
            CommConfigCompanion.version = newVersion;
        }
    }
}
