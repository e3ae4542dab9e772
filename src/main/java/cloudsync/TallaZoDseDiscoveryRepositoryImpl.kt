/*
 * Downloads a config file from a URL as text and forwards TLS on/off to a settings setter.
 * Download failures other than coroutine cancellation are rethrown after ErrorMapper maps them.
 */
package cloudsync

import app.discovery.TlsSettingsSetter
import app.errors2.ErrorMapper
import app.remote.RemoteFileDownloader
import java.net.URL
import java.util.concurrent.CancellationException
import javax.inject.Inject

internal class TallaZoDseDiscoveryRepositoryImpl @Inject constructor(
    private val networkManager: RemoteFileDownloader,
    private val storage: TlsSettingsSetter
) : ConfigDownloader {
    override fun setEnabled(enabled: Boolean) {
        storage.setTlsEnabled(enabled)
    }

    override suspend fun download(url: URL): String = try {
        // The !! turns a null formatted result into an exception, which the catch below also maps.
        networkManager.download(url).format()!!
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        throw ErrorMapper().mapError(e)
    }
}
