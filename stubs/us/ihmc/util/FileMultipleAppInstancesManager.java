// Stand-in for an outside library that can't be had here: only the members that the program calls.
package us.ihmc.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a lock on the whole lock file, whose only content is the given data, for the life of the
 * process; another process that holds it keeps this one from running.
 */
public class FileMultipleAppInstancesManager
{
	/**
	 * Locks held for the life of the process; a collected channel would close and drop its lock.
	 */
	private static final List<FileLock> _heldLocks = new ArrayList<>();

	private String _lockFilePath;
	private String _data;

	public FileMultipleAppInstancesManager(String lockFilePath, String data) {
		_lockFilePath = lockFilePath;
		_data = data;
	}

	/**
	 * @return true when this process holds the lock, false when another one does.
	 */
	public boolean isAllowedToRun() {
		try {
			File lockFile = new File(_lockFilePath).getAbsoluteFile();
			lockFile.getParentFile().mkdirs();
			FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE,
					StandardOpenOption.READ, StandardOpenOption.WRITE);
			FileLock lock = channel.tryLock(0L, Long.MAX_VALUE, false);
			if (lock == null) {
				channel.close();
				return false;
			}
			channel.truncate(0L);
			channel.write(ByteBuffer.wrap(_data.getBytes(StandardCharsets.US_ASCII)), 0L);
			channel.force(true);
			synchronized (_heldLocks) {
				_heldLocks.add(lock);
			}
			return true;
		} catch (OverlappingFileLockException e) {
			// this process already holds it
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
