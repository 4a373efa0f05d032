/*
 * Sends the first queued file of a session over the transfer stream. A queue entry is read as JSON
 * holding filePath and fileName, or as a bare path when it does not parse. The file is opened
 * through the service's ContentResolver from a file Uri and copied to the output with progress
 * reports. On success a completed type_file_transfer Message is reported and the entry leaves the
 * queue; on failure it stays.
 */
package app.transfer;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.device.FileUtils;
import app.device.JsonUtil;
import app.log.LogUtil;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.fileTransfer.wifidirect.service.ServerService;
import com.dorlara.filemanager.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送文件
 */
public class TransferWriterUtils {

	/**
	 * 日志打印TAG
	 */
	private static String TAG = "FileTransferWriterUtils";

	/**
	 * 写入流,并设置进度通知
	 * 
	 * @param session
	 * @param input
	 * @param output
	 * @param filename
	 * @param file
	 * @param id
	 * @return 是否写入成功
	 */
	private static boolean writeStream(TransferSession session,
			InputStream input, OutputStream output, String filename, File file,
			int id) {

		// File.length() gives the total that the progress math divides by; it is 0 for an empty or
		// missing file.
		Long fileLength = file.length();

		// 获取外部存储路径
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Only files under external storage set the send task's navigation paths.
		if (file.getAbsolutePath().contains(filePath)) {
			session.getServer().getService().getSendTask()
					.setGotoPath(file.getAbsolutePath());
			session.getServer().getService().getSendTask().setRootPath(filePath);
		}

		// An empty file sends no bytes; its input is closed and the send counts as successful.
		if (fileLength == 0) {
			session.getServer().getService().getSendTask().updateProgress(100, id, 0, 0);
			try {
				input.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return true;
		}

		byte[] buffer = new byte[1024 * 1024 * 5]; // 5MB

		long start = System.currentTimeMillis();

		int n = 0;

		long total = 0;
		while (true) {
			try {
				n = input.read(buffer);

				// The loop stops only at end of input, not at the expected length.
				if (n == -1)
					break;

				output.write(buffer, 0, n);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				try {
					input.close();
				} catch (IOException e2) {
					Log.e(TAG, e2.toString());
				}
				return false;
			}

			total += n;

			// Reaching the expected length reports 100% and keeps looping, so the next read
			// normally returns -1 and ends the loop.
			if (total == fileLength) {
				User me = session.getServer().getService().getLocalUser();
				session.getServer()
						.getService()
						.reportTransferProgress(me, filename,
								file.getAbsolutePath(), fileLength, 100, id, 0,
								0, false);
				continue;
			}

			// Bytes per millisecond. For example, 1,048,576 bytes after 256 ms gives 4096; for a
			// 5,242,880-byte file, progress is 20 and remaining time is 4,194,304/4096 = 1024 ms.
			float speed = (float) total
					/ ((float) (System.currentTimeMillis() - start));
			int progress = (int) ((float) total * 100 / (float) fileLength);
			int remainingTime = (int) ((fileLength - total) / speed);// 剩余时间

			User me = session.getServer().getService().getLocalUser();

			session.getServer()
					.getService()
					.reportTransferProgress(me, filename,
							file.getAbsolutePath(), fileLength, progress, id,
							speed, remainingTime, false);

		}

		// Only the input is closed; the output stays open for later commands on the channel.
		LogUtil.debug(TAG, "---------- 文件写入完成 -----");
		try {
			input.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}

		return true;
	}

	/**
	 * 发送文件
	 */
	public static void sendFile(TransferSession session,
			DataOutputStream output) {

		// An empty queue returns before any notification or write.
		String fileName = "";
		/*
		 * 取得要传输的文件
		 */
		if (session.getFilePaths().size() <= 0)
			return;

		String filePath = "";
		try {
			// getString throws JSONException for a missing key too, so an entry lacking either
			// field also falls back to being treated as a plain path.
			JSONObject jsonObject = new JSONObject(session.getFilePaths().get(
					0));
			filePath = jsonObject.getString("filePath");
			fileName = jsonObject.getString("fileName");
		} catch (JSONException e1) {
			filePath = session.getFilePaths().get(0);
			fileName = FileUtils.getFileName(filePath);
		}
		ContentResolver resolver = session.getServer().getService().getContentResolver();

		File file = new File(filePath);

		InputStream input = null;

		Uri uri = Uri.fromFile(file);

		// The millisecond clock truncated to int is the id shared by the notification and every
		// progress report for this file.
		int id = (int) System.currentTimeMillis();
		ServerService service = session.getServer().getService();

		service.getSendTask().showNotification(fileName,
				service.getString(R.string.p2p_file_send),
				service.getString(R.string.p2p_file_send_done) + " " + fileName, id);

		LogUtil.debug(TAG, "uri.toString()==" + uri.toString());
		
		try {
			// When the file cannot be opened, the output is closed and nothing is sent.
			input = resolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			session.reportStatus("文件 " + file.getAbsolutePath() + " 未找见");
			try {
				// Closing the DataOutputStream closes the socket's stream as well, which ends the
				// transfer channel.
				output.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return;
		}

		// writeStream closes the input on every path, whether it succeeds, fails or finds an empty
		// file.
		boolean sendResult = writeStream(session, input, output, fileName, file, id);
		if (sendResult) {
			try {
				ChatTransferFileEntity fileEntity = new ChatTransferFileEntity();
				fileEntity
						.setTransferFlag(ChatTransferFileEntity.TRANSFER_FLAG_DONE);

				fileEntity.setFilePath(filePath);
				fileEntity.setFilename(fileName);
				fileEntity.setPro(100);
				fileEntity.setId(id);
				fileEntity.setSpeed(0 + "");
				fileEntity.setLeftTime(0);
				fileEntity.setFileLength(file.length());
				fileEntity.setReceive(false);

				Message message = new Message();
				message.setContent(JsonUtil.getInstance().toJson(fileEntity));
				message.setTime(System.currentTimeMillis());
				message.setSendUser(session.getServer().getService().getLocalUser());
				message.setType("type_file_transfer");

				session.reportStatus(message.toJson().toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			session.reportStatus("文件 " + file.getAbsolutePath() + "写入完成");
			// Only success removes the head entry, so the next startFileSend picks the following
			// path; after a failure the same entry stays at the head.
			session.getFilePaths().remove(0);
		} else {
			// 文件写入出错
			session.reportStatus("文件 " + file.getAbsolutePath() + " 写入异常中断");
		}

	}
}
