/*
 * Queues incoming file blocks in a channel and processes them on one coroutine launched by start.
 * For each block that coroutine calls the overridable finishTransfer, publishes a progress event
 * on the message bus and acknowledges request messages. An exception while processing is stored,
 * and the next save call then removes this saver from the shared map and throws. save only
 * enqueues, so blocks wait until start has launched the reader.
 */
package comm.asyncfile

import app.messagebus.FileDownloadNotifier
import app.messagebus.Message2
import app.messagebus.MessageBundle
import app.messagebus.MessageBus
import app.serial.SerialBuffer
import app.settings.SettingsStorage
import comm.messages.CommMessageSender
import comm.messages.FileBlockMsg
import comm.messages.FileInfo
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Receives file blocks through a channel, hands them to the concrete saver and reports
 * the transfer progress on the message bus.
 */
abstract class BaseFileSaver(
    private val fileSaverMapKey: String,
    private val settingsStorage: SettingsStorage,
    private val messageBus: MessageBus,
    private val commMessageSender: CommMessageSender,
    private val fileSaverMap: MutableMap<String, FileSaver>,
    private val coroutineScope: CoroutineScope,
    private val blockChannel: Channel<MessageView>,
    private val packageFileDownloadCompleteNotifier: FileDownloadNotifier
) :
    FileSaver, CoroutineScope by coroutineScope {

    /**
     * Taken from the first processed block whose length is positive, then kept; a zero-length
     * first block leaves it at 0, so the next block is tried.
     */
    private var blockSize: Int = 0
    private var job: Job? = null
    private var failure: Throwable? = null

    private fun buildBlockTransferedEvent(block: MessageView, finished: Boolean): Message2 {
        val fileBlock = block.message
        val blockSize = resolveBlockSize(block)
        val position = fileBlock.offset
        val payload = block.blockLength.toLong()
        val messageBundle = MessageBundle()
        // Progress is derived from the offset and the latched block size, e.g. offset 2 with
        // 4096-byte blocks gives current = 3 * 4096 = 12288.
        messageBundle.putLong("current", (position + 1) * blockSize.toLong())
        messageBundle.putLong("current_block", position.toLong())
        messageBundle.putLong("total_blocks", fileBlock.blockIndex.toLong())
        // For example, blockIndex 10 with 4096-byte blocks gives total = 40960.
        messageBundle.putLong("total", fileBlock.blockIndex.toLong() * blockSize.toLong())
        messageBundle.putInt("block_size", blockSize)
        messageBundle.putLong("payload", payload)
        messageBundle.putInt("fileId", fileBlock.blockLength)
        messageBundle.putInt("fileVersion", fileBlock.blockCount)
        messageBundle.putInt("state", if (finished) 1 else 0)
        messageBundle.putString("fileName", fileBlock.fileName)

        if (position == 0 && payload == 0L) {
            LOG.warn("Received empty message {} at block {}", fileBlock, position)
        }

        return Message2.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", "apply", messageBundle)
    }

    private fun resolveBlockSize(block: MessageView): Int {
        if (blockSize <= 0) {
            blockSize = block.blockLength
            LOG.debug("Set file transfer block size to {} bytes", blockSize)
        }
        return blockSize
    }

    private fun sendResponse(msg: FileBlockMsg) {
        msg.setResponseFlag()
        msg.blockData = EMPTY_BUFFER
        // Any recorded failure, including one stored by save, switches every later acknowledgement
        // to the nonzero header.
        msg.packedHeader = if (failure == null) 0x0 else 0x5
        commMessageSender.send(msg)
    }

    private fun sendBlockTransferedEvent(finished: Boolean, block: MessageView) {
        messageBus.send(buildBlockTransferedEvent(block, finished))
    }

    private suspend fun runFileBlockChannel() {
        var lastBlock: MessageView? = null
        try {
            var receivedBlocks = 0L
            for (block in blockChannel) {
                lastBlock = block
                // A block taken after the scope is cancelled becomes lastBlock but is neither
                // processed nor acknowledged.
                if (!isActive) break
                // Only blocks carrying data are counted; the running count goes to finishTransfer.
                if (block.blockLength > 0) {
                    receivedBlocks++
                }
                finishTransfer(block, receivedBlocks)

                // A RESULT_OK status marks the final block: finishTransfer has already run, the
                // event carries state 1, the block is acknowledged and the loop ends.
                val finished = block.statusCode == FileBlockMsg.RESULT_OK
                sendBlockTransferedEvent(finished, block)
                acknowledgeIfRequired(block.message)
                if (finished) break
            }
        } catch (e: Exception) {
            // Storing the failure before acknowledging makes that last acknowledgement carry the
            // error header.
            setFailure(e)
            logWriteError(e)
            lastBlock?.let {
                acknowledgeIfRequired(it.message)
            }
        } finally {
            // Runs on every exit, so the map entry is gone and later save calls hit a cancelled
            // channel and record a failure.
            cancelBlockChannel()
        }
    }

    private fun setFailure(failure: Throwable) {
        this.failure = failure
    }

    @Throws(DownloadException::class)
    override fun save(fileBlock: FileBlockMsg) {
        // A failure is reported only on the following save call, after the map entry is removed.
        failure?.let {
            fileSaverMap.remove(fileSaverMapKey)
            throw DownloadException(it, 5)
        }
        // trySend never suspends; a full or closed channel records a failure instead of throwing,
        // which the next save then raises.
        blockChannel.trySend(MessageView(fileBlock)).run {
            when {
                isSuccess -> {}
                isClosed -> setFailure(IOException("Channel is closed", exceptionOrNull()))
                isFailure -> setFailure(IOException("Failed to send block to queue", exceptionOrNull()))
            }
        }
    }

    /**
     * Byte position of a block, e.g. block 3 with 4096-byte blocks starts at 12288.
     */
    protected fun getBlockOffset(dataBlock: MessageView): Long = resolveBlockSize(dataBlock).toLong() * dataBlock.blockNumber.toLong()

    /**
     * On the final block, deletes the stored FileInfo for this key, drops the map entry and
     * reports the file at the block's path as downloaded.
     */
    protected open fun finishTransfer(block: MessageView, receivedBlocks: Long) {
        if (block.statusCode == FileBlockMsg.RESULT_OK) {
            val file = File(block.filePath)
            FileInfo.removeFromStorage(settingsStorage, fileSaverMapKey)
            fileSaverMap.remove(fileSaverMapKey)
            packageFileDownloadCompleteNotifier.notifyFileDownloaded(file)
        }
    }

    protected open fun logWriteError(e: Exception) {
        LOG.error("Exception while writing to file", e)
    }

    protected open fun cancelBlockChannel() {
        fileSaverMap.remove(fileSaverMapKey)
        blockChannel.cancel()
    }

    fun acknowledgeIfRequired(msg: FileBlockMsg) {
        if (msg.isRequest) {
            sendResponse(msg)
        }
    }

    protected fun start() {
        // The job is kept so stop can wait for the reader to drain the channel.
        job = launch {
            runFileBlockChannel()
        }
    }

    override fun stop() {
        // Closes the channel so the reader ends once the queued blocks are done, waits for it, then
        // cancels the scope passed in (this class delegates to it), not only this coroutine.
        launch {
            blockChannel.close()
            job?.join()
            blockChannel.cancel()
            this@BaseFileSaver.cancel()
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(BaseFileSaver::class.java)
        private val EMPTY_BUFFER = SerialBuffer()
    }
}
