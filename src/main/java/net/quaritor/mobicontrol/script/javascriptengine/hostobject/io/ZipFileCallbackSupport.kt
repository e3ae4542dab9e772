/*
 * Validates script requests to zip or unzip files, then runs the archive work in a coroutine and
 * reports the outcome to a registered JavaScript callback. Each public entry point first builds
 * ZipCallbackData from the optional callback function. It then runs validators, and the first
 * failed check schedules an error result and stops the request. Only then is the operation
 * launched on the application scope. The blocking archive work runs in the context supplied by the
 * injected catalog source, and the result factory turns success, cancellation or I/O failure into
 * the object passed back to the script.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io

import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import jscallback.CallbackHandler
import jscallback.CallbackRegistrar
import jscallback.FunctionWrapper
import jscallback.JavaScriptCallback
import zip.ZipArchive
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ZipFileCallbackSupport @Inject constructor(
    callbackHandler: CallbackHandler,
    private val zipResultHostObjectFactory: ZipResultHostObjectFactory,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) : CallbackRegistrar<ZipResultHostObject, ZipFileHostObject>(callbackHandler, zipResultHostObjectFactory) {

    companion object {
        /**
         * Ten seconds, which is 10000 ms, used whenever the script gives no usable timeout.
         */
        private val DEFAULT_INVOCATION_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10)
        private val LOGGER: Logger = LoggerFactory.getLogger(ZipFileCallbackSupport::class.java)
    }

    private fun createCallback(
        timeout: Long?,
        cb: FunctionWrapper?,
        sourceHostObject: ZipFileHostObject,
        action: String
    ): ZipCallbackData? {
        // A null, zero or negative timeout falls back to 10000 ms; for example, a script timeout
        // of 0.5 becomes 0 after toLong in unzip or zip and so gets the default.
        val invocationTimeout = if (timeout != null && timeout > 0) timeout else DEFAULT_INVOCATION_TIMEOUT_MILLIS
        val jsCallback = cb?.let {
            registerCallback(sourceHostObject, it, invocationTimeout, null)
        }
        // With no callback function nothing is registered and null is returned; every later step
        // then checks and operates as usual but reports nothing to the script.
        return if (jsCallback != null) ZipCallbackData(action, sourceHostObject, jsCallback) else null
    }

    private fun createErrorResult(data: ZipCallbackData, code: IoStatusCode, errorMsg: String) =
        zipResultHostObjectFactory.createErrorResult(data.hostObject, code, errorMsg, data.callback.id, ::IoErrorHostObject)

    /**
     * A message containing ENOSPC maps to OUT_OF_STORAGE; anything else is UNKNOWN, using the
     * exception message or, if it has none, a text naming the action such as zip or unzip.
     */
    internal fun mapExceptionToZipResult(exception: Exception, data: ZipCallbackData) = if (exception.message?.contains("ENOSPC") == true) {
        createErrorResult(
            data,
            IoStatusCode.OUT_OF_STORAGE,
            String.format("The device does not have enough storage.", data.hostObject.getPathName())
        )
    } else {
        createErrorResult(
            data,
            IoStatusCode.UNKNOWN,
            exception.message ?: "Unexpected I/O error during ${data.action} operation."
        )
    }

    /**
     * Bundles what every result needs: the action name for messages, the archive host object the
     * result refers to, and the registered callback whose id ties the result to the script call.
     */
    internal data class ZipCallbackData(
        val action: String,
        val hostObject: ZipFileHostObject,
        val callback: JavaScriptCallback
    )

    private suspend fun performZipOperation(
        zipFileWrapper: ZipArchive,
        files: Array<FileHostObject>
    ) {
        withContext(dispatcherProvider.fallbackCatalog()) {
            // use closes the archive both after normal completion and when adding an entry throws.
            zipFileWrapper.use {
                for (file in files) {
                    // Remaining entries are skipped once the coroutine is no longer active
                    if (isActive) {
                        // Directories and plain files go through different archive calls, chosen
                        // per entry by isDirectory.
                        val fileObject = java.io.File(file.getPathName())
                        if (file.isDirectory())
                            it.addDirectory(fileObject)
                        else
                            it.addFile(fileObject)
                    }
                }
            }
        }
    }

    // Runs the operation and reports its result, success or failure, through the registered callback
    private fun runOperationWithExceptionHandling(data: ZipCallbackData?, operation: suspend () -> Unit) {
        // Launching returns at once, so zip and unzip do not block the caller, and the outcome
        // arrives only through the callback.
        appCoroutineScope.launch {
            var result: ZipResultHostObject? = null
            try {
                operation()
                // The success result is built only after operation returns without throwing.
                data?.let { result = zipResultHostObjectFactory.createCallbackResult(it.hostObject) }
            } catch (cancellationException: CancellationException) {
                LOGGER.debug("Coroutine was cancelled")
                data?.let { result = mapExceptionToZipResult(cancellationException, it) }
                // Rethrowing keeps the coroutine cancelled; the finally block still runs first and
                // delivers the error result.
                throw cancellationException
            } catch (ioException: IOException) {
                LOGGER.debug("IOException {}", ioException.message)
                data?.let { result = mapExceptionToZipResult(ioException, it) }
            } finally {
                // The callback is scheduled only when a result was set in one of the branches
                // above.
                data?.callback?.let { callback -> result?.let { scheduleRegisteredCallback(callback, it) } }
            }
        }
    }

    private fun scheduleErrorCallback(data: ZipCallbackData, code: IoStatusCode, errorMsg: String) {
        scheduleRegisteredCallback(data.callback, createErrorResult(data, code, errorMsg))
    }

    /**
     * Existence is checked before readability, so a missing path reports FILE_NOT_FOUND rather
     * than NOT_ACCESSIBLE.
     */
    private fun validateSource(source: FileHostObject, data: ZipCallbackData?): Boolean {
        if (!source.doesFileExist()) {
            data?.let {
                scheduleErrorCallback(
                    it,
                    IoStatusCode.FILE_NOT_FOUND,
                    "There is no file or directory at the path \"${source.getPathName()}\"."
                )
            }
            return false
        }
        if (!source.isReadable()) {
            data?.let {
                scheduleErrorCallback(
                    it,
                    IoStatusCode.NOT_ACCESSIBLE,
                    "The path \"${source.getPathName()}\" could not be accessed."
                )
            }
            return false
        }
        return true
    }

    private fun validateZipFile(
        zipFileHostObject: ZipFileHostObject,
        zipSource: ZipArchive,
        data: ZipCallbackData?
    ): Boolean {
        // An archive that does not exist yet passes, so zip can create it; an existing path must
        // be a regular file that the archive reports as valid.
        if (zipFileHostObject.doesFileExist()) {
            val isDirectory = java.io.File(zipFileHostObject.getPathName()).isDirectory
            if (isDirectory || !zipSource.isValid()) {
                data?.let {
                    scheduleErrorCallback(
                        it,
                        IoStatusCode.INVALID_FILE_TYPE,
                        "File at \"${zipFileHostObject.getPathName()}\" is an invalid zip file"
                    )
                }
                LOGGER.debug("Invalid zip file at {}", zipFileHostObject.getPathName())
                return false
            }
        }
        return true
    }

    private fun validateDestination(destination: FileHostObject, data: ZipCallbackData?): Boolean {
        val parentFile = destination.getParentFile(destination.getPathName())
        // An existing destination must be both readable and writable; a missing one needs only a
        // writable parent to be created in.
        if (destination.doesFileExist()) {
            if (!destination.isReadable() || !destination.isWritable()) {
                data?.let {
                    scheduleErrorCallback(
                        it,
                        IoStatusCode.NOT_ACCESSIBLE,
                        "The path \"${destination.getPathName()}\" could not be accessed."
                    )
                }
                return false
            }
        } else if (!parentFile.isWritable()) {
            data?.let {
                scheduleErrorCallback(
                    it,
                    net.quaritor.mobicontrol.script.javascriptengine.hostobject.io.IoStatusCode.NOT_ACCESSIBLE,
                    "The path \"${destination.getPathName()}\" could not be accessed."
                )
            }
            return false
        }
        return true
    }

    fun unzip(
        zipFileHostObject: ZipFileHostObject,
        zipFileWrapper: ZipArchive,
        folder: FileHostObject,
        cb: FunctionWrapper?,
        timeout: Double?
    ) {
        val data = createCallback(timeout?.toLong(), cb, zipFileHostObject, "unzip")

        // The && chain stops at the first failure, so at most one error callback is scheduled.
        // Checking the archive itself with validateSource means a missing archive reports
        // FILE_NOT_FOUND.
        if (validateZipFile(zipFileHostObject, zipFileWrapper, data) &&
            validateSource(zipFileHostObject, data) &&
            validateDestination(folder, data)
        ) {
            runOperationWithExceptionHandling(data) {
                withContext(dispatcherProvider.fallbackCatalog()) {
                    zipFileWrapper.use {
                        val fileObject = java.io.File(folder.getPathName())
                        // Cancellation is checked only once, before extraction starts.
                        if (isActive) {
                            it.extract(fileObject)
                        }
                    }
                }
            }
        }
    }

    fun zip(
        zipFileHostObject: ZipFileHostObject,
        zipFileWrapper: ZipArchive,
        files: Array<FileHostObject>,
        cb: FunctionWrapper?,
        timeout: Double?
    ) {
        val data = createCallback(timeout?.toLong(), cb, zipFileHostObject, "zip")

        // all stops at the first invalid source, so only that file's error is reported and later
        // files are not checked.
        if (!files.all { validateSource(it, data) }) {
            return
        }

        // For zip the archive itself is the destination, so its parent directory must be writable
        // when it does not exist yet.
        if (!validateZipFile(zipFileHostObject, zipFileWrapper, data) ||
            !validateDestination(zipFileHostObject, data)
        ) {
            return
        }

        runOperationWithExceptionHandling(data) {
            performZipOperation(zipFileWrapper, files)
        }
    }
}
