/*
 * Detects whether another instance is running by trying an exclusive lock on a lock file in the
 * working directory. The channel and lock stay in static fields so that the lock is held until the
 * process ends.
 */
package app.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 单实例检查：在工作目录的锁文件上加排他锁，进程存活期间一直持有
 */
public class ReStart {

	private static final String LOCK_FILE = ".app.lock";

	// 锁在进程结束前不释放
	private static FileChannel channel;
	private static FileLock lock;

	public ReStart() {
	}

	/**
	 * @return true 已有另一个程序持有锁（正在运行）
	 */
	public boolean isAppActive() {
		// Once this process holds the lock, later calls report that no other instance is active.
		if (lock != null) {
			return false;
		}
		try {
			channel = new RandomAccessFile(new File(LOCK_FILE), "rw").getChannel();
			lock = channel.tryLock();
			// tryLock returns null when another process holds the lock; the channel is then closed
			// because nothing will use it.
			if (lock == null) {
				channel.close();
				channel = null;
				return true;
			}
		} catch (Exception e) {
			// On an error the method reports false, so the app still starts.
			e.printStackTrace();
		}
		return false;
	}
}
