/*
 * Writes log lines. ShowLog prints TAG:msg to standard output, and wirteLog appends a timestamped
 * line to a per-user text file under a given directory path.
 */
package app.utils;

import app.App;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManagerControl {

	// 在控制台中显示日志
	public static void ShowLog(String TAG, String msg) {
		// Creates the log directory relative to the working directory, checked on every call.
		File log = new File("log");
		if (!log.exists())
			log.mkdirs();

		String classpath = log.getAbsolutePath()
				+ (Utils.isOSWindows() ? "\\" : "/");

		// 把日志打印到控制台
		System.out.println(TAG + ":" + msg);
	}

	// 打印日志到文件中去
	private static void wirteLog(String path, String msg) {
		try {

			String fileName;
			// 根据不同的登录用户存日志
			if (App.getInstance().getUserInfo() == null)
				fileName = "登录前的日志.txt";
			else
				fileName = App.getInstance().getUserInfo().getData().getName()
						+ "_"
						+ App.getInstance().getUserInfo().getData().getId()
						+ ".txt";

			String fileLog = path + fileName;
			File file = new File(fileLog);
			if (!file.exists())
				file.createNewFile();
			// 打开一个随机访问文件流，按读写方式
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			// 文件长度，字节数
			long fileLength = file.length();
			// 将写文件指针移到文件尾。
			randomFile.seek(fileLength);

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日    HH:mm:ss     ");
			Date curDate = new Date(System.currentTimeMillis());
			String msgTime = formatter.format(curDate);

			String log = msgTime + ": " + msg + "\r\n";
			// getBytes uses the platform default charset, and each line ends with \r\n on every
			// OS.
			randomFile.write(log.getBytes());

			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
