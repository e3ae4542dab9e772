/*
 * Lists entries from ServerAddressSource: the configured servers when there are any, otherwise the
 * server addresses. Example: an empty configured list makes listFiles return getServerAddresses(),
 * while a list with one entry is returned as is.
 */
package cloudsync;

import kotlin.jvm.internal.Intrinsics;
import app.discovery.ServerAddressSource;

import java.util.List;

import javax.inject.Inject;

public final class StoredFileListProvider implements FileListProvider {

    private final ServerAddressSource storageManager;

    @Inject
    public StoredFileListProvider(ServerAddressSource storageManager) {
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");

        this.storageManager = storageManager;
    }

    @Override
    public List<String> listFiles() {
        List<String> servers = storageManager.getConfiguredServers();
        return servers.isEmpty() ? storageManager.getServerAddresses() : servers;
    }
}
