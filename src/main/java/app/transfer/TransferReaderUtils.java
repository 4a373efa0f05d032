/*
 * Receives one file of a session from a data input stream. It takes the first pending entry of the
 * session's file map, checks that the name stays inside the save directory, creates the file, and
 * copies exactly the announced number of bytes while reporting progress through the server's
 * service. On success it runs a media scan, reports a completed file-transfer Message as JSON, and
 * removes the entry, which tells the reader thread whether to ask for another file.
 */
package app.transfer;

import android.os.Environment;

import app.device.FileUtils;
import app.device.JsonUtil;
import app.log.LogUtil;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.FileInfo;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.wifidirect.service.ServerService;
import com.dorlara.filemanager.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class TransferReaderUtils {

	/**
	 * 日志打印TAG
	 */
	private static String TAG = "FileTransferReaderUtils";

	/**
	 * 拷贝流数据
	 * 
	 * @return 是否拷贝成功
	 */
	private static boolean copyStream(TransferSession session, File file,
			InputStream input, OutputStream output, Long fileLength, int id) {

		// The receive task gets the file path and the external storage root before any byte is
		// read, empty files included.
		session.getServer().getService().getReceiveTask()
				.setGotoPath(file.getAbsolutePath());

		session.getServer()
				.getService()
				.getReceiveTask()
				.setRootPath(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath());

		String filename = file.getName();

		// A zero-length file needs no reads: progress goes straight to 100, and the empty file
		// already created counts as received.
		if (fileLength == 0) {
			session.getServer().getService().getReceiveTask().updateProgress(100, id, 0, 0);
			return true;
		}

		// 1024*1024*5 = 5,242,880 bytes; each read may fill any part of it.
		byte[] buffer = new byte[1024 * 1024 * 5];

		long start = System.currentTimeMillis();

		int n = 0;

		long total = 0;
		try {
			while (true) {

				// read() returns -1 at end of stream; the copy then ends as incomplete.
				n = input.read(buffer);
				// For a buffer of nonzero length, read returns at least one byte or -1, so n is
				// never 0 here.
				if (n < 0) {
					return false;
				}

				output.write(buffer, 0, n);

				total += n;

				// Completion is detected only when the running total equals the announced length
				// exactly. For example, a 3,000,000-byte file read as 1,000,000 and then 2,000,000
				// bytes finishes on the second read.
				if (total == fileLength) {
					session.getServer()
							.getService()
							.reportTransferProgress(session.getUser(),
									filename, file.getAbsolutePath(),
									fileLength, 100, id, 0, 0, true);
					output.close();
					return true;
				}

				// Speed is bytes per millisecond. For example, 2,000,000 bytes after 500 ms gives
				// 4000; for a 6,000,000-byte file, progress is 33 and remaining time is
				// 4,000,000/4000 = 1000 ms. If no millisecond has passed, speed is infinite and
				// remaining time becomes 0.
				float speed = (float) total
						/ (float) (System.currentTimeMillis() - start);// 发送速度
				int progress = (int) (((float) total * 100 / (float) fileLength));// 发送进度
				int remainingTime = (int) ((fileLength - total) / speed);
				session.getServer()
						.getService()
						.reportTransferProgress(session.getUser(), filename,
								file.getAbsolutePath(), fileLength, progress,
								id, speed, remainingTime, true);

			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closes the file output on every exit from the try, including the success path
				// that already closed it.
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 判断文件名在保存目录下解析后是否仍位于该目录内
	 */
	private static boolean isWithinDirectory(String dirPath, String name) {
		// Null or empty names are rejected before any path is resolved.
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			// Canonical forms resolve "..", "." and symbolic links, so a name such as "../x"
			// resolves outside dir and fails the prefix test.
			File dir = new File(dirPath).getCanonicalFile();
			File target = new File(dir, name).getCanonicalFile();
			String dirName = dir.getPath();
			// The trailing separator keeps a sibling such as /mnt/sdcard2/f from matching
			// /mnt/sdcard. It also makes a name that resolves to dir itself, such as ".", fail.
			if (!dirName.endsWith(File.separator)) {
				dirName = dirName + File.separator;
			}
			return target.getPath().startsWith(dirName);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 接收文件
	 * 
	 * @param session
	 * @param input
	 * @param savePath
	 * @throws FileNotFoundException
	 */
	public static boolean receiveFile(TransferSession session,
			DataInputStream input, String savePath)
			throws FileNotFoundException, JSONException {

		// Only the first entry in iteration order is handled per call; the session keeps a
		// LinkedHashMap, so that is insertion order. With an empty map nothing is received and the
		// result is still true.
		Iterator<Map.Entry<Integer, FileInfo.File>> entries = session.getFiles().entrySet()
				.iterator();
		if ((entries.hasNext())) {
			Map.Entry<Integer, FileInfo.File> entry = entries.next();
			int infoSize = entry.getKey().intValue();
			FileInfo.File file = entry.getValue();
			String fileName = file.getFileName();

			// The millisecond clock truncated to int is the id for this file's notification and
			// progress reports.
			int id = (int) System.currentTimeMillis();

			ServerService service = session.getServer().getService();

			service.getReceiveTask().showNotification(fileName,
					service.getString(R.string.p2p_file_rec),
					service.getString(R.string.p2p_file_rec_done) + " "
							+ fileName, id);

			// 获取文件长度
			Long fileLength = Long.valueOf(file.getFileLength());

			// A name that escapes savePath aborts before any file is created, after the
			// notification has already been shown.
			if (!isWithinDirectory(savePath, fileName)) {
				throw new FileNotFoundException(fileName);
			}

			File recFile = FileUtils.createFile(savePath, fileName);

			LogUtil.debug(TAG, "server: copying files " + recFile.toString());

			if (!copyStream(session, recFile, input, new FileOutputStream(
					recFile), fileLength, id)) {
				// On failure the partly written file and its map entry stay, and false makes the
				// reader close the session.
				session.reportStatus("文件 " + recFile.getAbsolutePath()
						+ " 传输异常中断");
				return false;
			} else {
				FileUtils.scanFile(session.getServer().getService()
						.getBaseContext(), recFile.getAbsolutePath());

				ChatTransferFileEntity fileEntity = new ChatTransferFileEntity();
				fileEntity
						.setTransferFlag(ChatTransferFileEntity.TRANSFER_FLAG_DONE);

				fileEntity.setFilePath(recFile.getAbsolutePath());
				fileEntity.setFilename(recFile.getName());
				fileEntity.setPro(100);
				fileEntity.setId(id);
				fileEntity.setSpeed(0 + "");
				fileEntity.setLeftTime(0);
				fileEntity.setFileLength(fileLength);
				fileEntity.setReceive(true);

				Message message = new Message();
				message.setContent(JsonUtil.getInstance().toJson(fileEntity));
				message.setTime(System.currentTimeMillis());
				message.setSendUser(session.getUser());
				message.setType("type_file_transfer");

				// The completed transfer is reported first as a type_file_transfer Message in
				// JSON, then as a plain text line.
				session.reportStatus(message.toJson().toString());

				session.reportStatus("文件 " + recFile.getAbsolutePath() + " 传输完成");

				// Removal uses the key saved above, so the map shrinks by exactly this file.
				session.getFiles().remove(Integer.valueOf(infoSize));
			}
		}

		return true;
	}
}
