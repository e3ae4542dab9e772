package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.util2.FileUtils2;

import java.io.File;
import java.io.IOException;

import app.storage2.PathProvider;
import app.storage2.FileOperationsApi;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.FileInfoMsg;
import comm.messages.FileInfo;
import comm.messages.FileOpFlags;

import app.agent2.StorageSpaceProvider;

/**
 * Applies the flags of a FileInfoMsg to the local file system. When the message allows WFD it
 * reads file info and runs the flagged side effects; otherwise it writes the sent attributes onto
 * the local file.
 */
public class FileInfoHandlerHelper
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FileInfoHandlerHelper.class);
	private final SettingsStorage storage;
	private final StorageSpaceProvider freeSpaceChecker;
	private final FileOperationsApi fileCreator;
	private final PathProvider environment;

	@Inject
	public FileInfoHandlerHelper(SettingsStorage storage,
								 StorageSpaceProvider freeSpaceChecker,
								 FileOperationsApi fileCreator,
								 PathProvider environment)
	{
		this.storage = storage;
		this.freeSpaceChecker = freeSpaceChecker;
		this.fileCreator = fileCreator;
		this.environment = environment;
	}

	/**
	 * Failures only log and never throw. mkdirs returns false when the folder already exists, and
	 * createNewFile returns false when the file exists. Only an IOException from createNewFile
	 * propagates.
	 */
	private static void createANewFile(String fileName) throws IOException
	{
		File sampleFile = new File(fileName);
		File parentDir = sampleFile.getParentFile();

		if (!parentDir.mkdirs())
		{
			LOGGER.error("Folder [{}] was not created", parentDir.getAbsolutePath());
		}

		if (!sampleFile.createNewFile())
		{
			LOGGER.error("empty file [{}] was not created", fileName);
		}
	}

	/**
	 * With FLAG_CREATE_FOLDER the resolved name itself is the folder. The mkdirs result is
	 * ignored.
	 */
	private static void createFolderIfRequested(FileInfoMsg infoMsg)
	{
		String destination = infoMsg.getResolvedName();
		if (infoMsg.hasFlag(FileOpFlags.FLAG_CREATE_FOLDER))
		{
			File folderToCreate = new File(destination);
			folderToCreate.mkdirs();
		}
	}

	private static void deleteFile(String fileName)
	{
		boolean deleted = new File(fileName).delete();
		if (!deleted)
		{
			LOGGER.warn("deleteFile failed file[{}]", fileName);
		}
	}

	/**
	 * The order matters. The folder is created first, so later lookups see it. The receive check
	 * or the reset runs before GET_WFD, which reloads the info from disk. COPY_FOR_SEND compares
	 * against that reloaded info, and delete runs last so the earlier steps still see the file.
	 */
	private void getFileInfo(FileInfoMsg infoMsg) throws IOException
	{
		createFolderIfRequested(infoMsg);

		String destination = infoMsg.getResolvedName();
		FileInfo fileInfo = infoMsg.getFileInfo();
		if (infoMsg.hasFlag(FileOpFlags.FLAGS_WFD_FOR_RECV))
		{
			handleWfdForRecv(infoMsg);
		}
		else
		{
			fileInfo.reset();
		}

		if (infoMsg.hasFlag(FileOpFlags.FLAGS_GET_WFD))
		{
			infoMsg.setFileInfoFromPath(destination);
			// Read the info again so the later steps use what was just loaded from the path.
			fileInfo = infoMsg.getFileInfo();
			if (infoMsg.hasFlag(FileOpFlags.FLAGS_IS_PACKAGE))
			{
				// Packages larger than one sync block are reported one block smaller
				long size = fileInfo.getSize();
				// For example, 20000 is reported as 11808, while 8192 or less stays unchanged.
				fileInfo.setSize(size > MessageHandlerBase.SYNC_FILE_BLOCK_SIZE ? size - MessageHandlerBase.SYNC_FILE_BLOCK_SIZE : size);
			}
		}

		if (infoMsg.hasFlag(FileOpFlags.FLAGS_COPY_FOR_SEND))
		{
			// Plain concatenation: no separator is added between the tmp directory and the
			// destination.
			String tmpName = environment.getTmpDirectory() + destination + ".mtx.tmp";
			FileInfo tmpFileInfo = FileInfo.fromPath(tmpName, storage);
			if (!tmpFileInfo.isSameVersion(fileInfo))
			{
				// The copy is made only when the versions differ; FLAGS_FILE_MODIFIED tells the
				// caller which case happened.
				infoMsg.addFlag(FileOpFlags.FLAGS_FILE_MODIFIED);
				fileCreator.copyFile(destination, tmpName);
			}
			else
			{
				infoMsg.removeFlag(FileOpFlags.FLAGS_FILE_MODIFIED);
			}
		}

		if (infoMsg.hasFlag(FileOpFlags.FLAGS_GET_FREEDISK))
		{
			// Ask on the nearest existing ancestor, because the destination may not exist yet.
			long freeInBytes = freeSpaceChecker.getAvailableBytes(getFirstExistenceParentPath(destination));
			// The free byte count travels back in the last-modified field.
			infoMsg.setLastModified(freeInBytes);
		}

		if (infoMsg.hasFlag(FileOpFlags.FLAG_CREATE_FILE))
		{
			createANewFile(infoMsg.getResolvedName());
		}

		if (infoMsg.hasFlag(FileOpFlags.FLAG_DELETE_FILE))
		{
			deleteFile(destination);
		}
	}

	/**
	 * Walks up from the parent, never testing the destination itself. Returns null when no
	 * ancestor is an existing directory, for example for a bare relative name.
	 */
	private static String getFirstExistenceParentPath(final String destination)
	{
		File dest = new File(destination);
		String parent = dest.getParent();
		while (parent != null)
		{
			File curFile = new File(parent);
			if (curFile.exists() && curFile.isDirectory())
			{
				return parent;
			}

			parent = curFile.getParent();
		}

		return parent;
	}

	/**
	 * Decides whether a partial download in the temp file can resume. If it can, IS_TEMP_FILE is
	 * set and the size becomes the temp size. If not, the server info is stored for the temp name,
	 * reset, FILE_MODIFIED is set and the temp file is deleted.
	 */
	private void handleWfdForRecv(FileInfoMsg infoMsg)
	{
		String originalFileName = infoMsg.getResolvedName();
		String tmpFileName = FileUtils2.getTempFileName(originalFileName);

		FileOpFlags tempFileFlag = FileOpFlags.FLAGS_IS_TEMP_FILE;
		// Cleared first so the flag is set only when resuming applies.
		infoMsg.removeFlag(tempFileFlag);

		FileInfo fileInfoFromServer = infoMsg.getFileInfo();
		FileInfo tempFileInfo = FileInfo.fromPath(tmpFileName, storage);
		boolean fileNeedsUpdate = true;
		if (tempFileInfo.exists())
		{
			if (!hasTempFileChanged(fileInfoFromServer, tmpFileName))
			{
				infoMsg.addFlag(tempFileFlag);
				long existingFileSize = tempFileInfo.getSize();
				// Warns when a size above one block is not a whole number of blocks. For example,
				// 16384 passes and 20000 warns.
				if ((existingFileSize > MessageHandlerBase.SYNC_FILE_BLOCK_SIZE) && existingFileSize % MessageHandlerBase.SYNC_FILE_BLOCK_SIZE != 0)
				{
					LOGGER.warn("a bug in file FileInfo message. File size = {}", existingFileSize);
				}

				// The server info now carries the local temp size, so the transfer continues from
				// there.
				fileInfoFromServer.setSize(existingFileSize);
				fileNeedsUpdate = false;
			}
		}
		else
		{
			// Temp file may be gone while the original file is already up to date; avoid unneeded syncing
			FileInfo fileInfo = FileInfo.fromPath(originalFileName, storage);
			if (fileInfo.exists() && fileInfo.isSameVersion(fileInfoFromServer))
			{
				fileNeedsUpdate = false;
			}

			logOnRestart(fileNeedsUpdate, fileInfo);
		}

		if (fileNeedsUpdate)
		{
			// Saved before the reset, so the stored info keeps the server's version.
			fileInfoFromServer.saveToStorage(storage, tmpFileName);
			fileInfoFromServer.reset();
			infoMsg.addFlag(FileOpFlags.FLAGS_FILE_MODIFIED);
			deleteFile(tmpFileName);
		}
		else
		{
			infoMsg.removeFlag(FileOpFlags.FLAGS_FILE_MODIFIED);
		}
	}

	/**
	 * True when the cached version differs from the server's, or the temp file on disk is larger
	 * than the server size. When true, the server info is also saved for the temp name.
	 */
	private boolean hasTempFileChanged(FileInfo fileInfoFromServer, String tmpFileName)
	{
		FileInfo cachedTmpFileInfo = FileInfo.loadFromStorage(storage, tmpFileName);
		FileInfo actualTmpFileInfo = FileInfo.fromPath(tmpFileName, storage);
		boolean fileUpdateRequired = (!cachedTmpFileInfo.isSameVersion(fileInfoFromServer))
				|| (fileInfoFromServer.getSize() < actualTmpFileInfo.getSize());
		if (fileUpdateRequired)
		{
			fileInfoFromServer.saveToStorage(storage, tmpFileName);
		}

		return fileUpdateRequired;
	}

	private void logOnRestart(boolean fileNeedsUpdate, FileInfo fileInfo)
	{
		if (fileNeedsUpdate)
		{
			LOGGER.warn("File is not as expected: exists={} size={} modified={}",
					fileInfo.exists(),
					fileInfo.getSize(),
					fileInfo.getModifiedTime());
		}
	}

	private void setFileInfo(FileInfoMsg infoMsg)
	{
		String fileName = infoMsg.getResolvedName();
		File dstFile = new File(fileName);
		FileInfo fileInfo = infoMsg.getFileInfo();
		// -1 means no attributes. This only ever sets read-only and never clears it.
		int fileAttributes = fileInfo.getAttributes();
		// bit 0 of the attributes marks the file read-only
		if (fileAttributes != -1 &&
				(fileAttributes & 1) != 0 &&
				!dstFile.setReadOnly())
		{
			LOGGER.error("don't have permission to mark file with read access [{}] skip.", dstFile);
		}

		FileUtils2.updateCachedModifiedTime(dstFile, fileInfo.getModifiedTime(), storage);
	}

	/**
	 * Without WFD, the info is applied and then reloaded from disk, so the message reflects the
	 * result.
	 */
	public void handle(FileInfoMsg message) throws IOException
	{
		String destination = message.getResolvedName();

		if (message.allowsWfd())
		{
			getFileInfo(message);
		}
		else
		{
			setFileInfo(message);
			message.setFileInfoFromPath(destination);
		}
	}
}
