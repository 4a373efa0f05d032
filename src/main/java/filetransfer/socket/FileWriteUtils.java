/*
 * Streams the first file in a channel's list onto the socket and reports progress and the outcome
 * to the local service. sendFile resolves that entry to a path and a display name, opens it
 * through the content resolver, and passes it to writeFileToStream. That method copies the file in
 * chunks and reports percent, speed and remaining time after each chunk. On success a completion
 * record goes to the local client and the entry is removed from the list; on failure the entry
 * stays.
 */
package filetransfer.socket;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.JsonUtil;
import app.log.LogUtil;

/**
 * @description 文件写入工具类，为文件发送线程所调用：将待发送的文件写入输出流
 */
public class FileWriteUtils
{
	private static String TAG = "FileTransferWriteUtils";

	/**
	 * 将文件写到输出流
	 * @param channel - 对应的文件发送链路
	 * @param in - 含文件内容的输入流
	 * @param outputStream - 写入的输出流
	 * @param fileName - 文件名
	 * @param outputFile - 待写入输出流的文件
	 * @param id - 任务id
	 */
	private static boolean writeFileToStream(TransferChannel channel, InputStream in, OutputStream outputStream, String fileName, File outputFile, int id)
	{
		// 1.初始化变量
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Only files under external storage set the path and root used by the notification; other
		// files leave both unchanged.
		if(outputFile.getAbsolutePath().contains(rootPath)) {
			channel.getService().getTransferTask().setGotoPath(outputFile.getAbsolutePath());
			channel.getService().getTransferTask().setRootPath(rootPath);
		}
		final long fileSize = outputFile.length();
		long currentSize = 0;
		// An empty file writes no bytes; progress jumps straight to 100 and the input is closed
		// here.
		if(fileSize == 0)  // 如果文件为空
		{
			channel.getService().getTransferTask().updateProgress(
					100,      	// 进度
					id,        	// 任务id
					0,         	// 传输速度
					0);   		// 剩余时间
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		// Each read returns at most 5,242,880 bytes, so a 12,000,000-byte file read in full chunks
		// reports 43%, then 87%, then 100%.
		byte[] buf = new byte[1024 * 5 * 1024];
		long startTime = System.currentTimeMillis();
		try {
			int len = 0;
			while ((len = in.read(buf)) != -1)
			{
				outputStream.write(buf, 0, len);
				currentSize += len;
				// 计算旋转进度条的进度
				float speed = currentSize / Math.max(1L, System.currentTimeMillis() - startTime);  //传输速度，单位kb/s

				// Speed is bytes per elapsed millisecond, integer-divided before it becomes a
				// float, for example 5,242,880 bytes in 2,000 ms gives 2621. The 100% report needs
				// currentSize to equal fileSize exactly and sends zero speed and time.
				if (currentSize == fileSize) {
					User user = channel.getService().getLocalUser();
					channel.getService().reportTransferProgress(
							user, fileName, outputFile.getAbsolutePath(), fileSize,
							100, id, 0, 0,false);
				} else {
					User user = channel.getService().getLocalUser();
					// Remaining time is remaining bytes divided by speed: 6,757,120 bytes at 2621
					// gives 2578. If speed rounds down to 0, the float quotient is infinite and
					// the int cast gives Integer.MAX_VALUE.
					channel.getService().reportTransferProgress(
							user, fileName, outputFile.getAbsolutePath(), fileSize,
							(int)(currentSize * 100.0F / fileSize), id, speed, (int)((fileSize - currentSize) / (speed)),false);
				}
			}
			LogUtil.debug(TAG, "---------- 文件写入完成 -----");
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.error(TAG, e.toString());
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
	}

	public static void sendFile(TransferChannel channel, DataOutputStream dataOutputStream, int id) {
		ArrayList<String> files = channel.getFileList();
		// With an empty list nothing is sent and nobody is told.
		if (files.size() <= 0)
			return;

		ContentResolver cr = channel.getService().getContentResolver();
		String in = files.get(0);
		InputStream inputStream = null;
		File file;
		String fileName = null;
		try {
			// A JSON entry supplies both the path and the name shown to the peer; a plain path
			// leaves fileName null until the file's own name fills it below.
			JSONObject o = new JSONObject(in);
			String path = o.getString("filePath");
			fileName = o.getString("fileName");
			in = path;
		} catch (JSONException e) {
			// 不是 JSON 时按普通文件路径处理
		}

		file = new File(in);
		Uri uri = Uri.fromFile(file);
		LogUtil.debug(TAG, "uri.toString()==" + uri.toString());
		try {
			// If opening fails, the output stream is closed and nothing is sent.
			inputStream = cr.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			channel.notifyClient("文件 " + file.getAbsolutePath() + " 未找见");
			try {
				dataOutputStream.close();
			}catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}

		if (fileName == null) {
			fileName = file.getName();
		}

		if (!writeFileToStream(channel, inputStream, dataOutputStream, fileName, file, id))
		{
			channel.notifyClient("文件 " + file.getAbsolutePath() + " 写入异常中断");
		} else
		{
			try {
				// This record goes to the local client through notifyClient, not onto the socket,
				// and marks the transfer done at 100% with the file's length.
				ChatTransferFileEntity entity = new ChatTransferFileEntity(); //用于通知客户端传送完成
				entity.setTransferFlag(ChatTransferFileEntity.TRANSFER_FLAG_DONE);
				entity.setFilePath(file.getAbsolutePath());
				entity.setFilename(fileName);
				entity.setPro(100);
				entity.setId(id);
				entity.setSpeed("0");
				entity.setLeftTime(0);
				entity.setFileLength(file.length());
				entity.setReceive(false);

				Message message = new Message();
				message.setContent(JsonUtil.getInstance().toJson(entity));
				message.setTime(System.currentTimeMillis());
				message.setSendUser(channel.getService().getLocalUser());
				message.setType("type_file_transfer"); // 用于识别消息类型
				channel.notifyClient(message.toJson().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After this the head entry is removed, so the next sendFile call picks up the
			// following file.
			channel.notifyClient("文件 " + file.getAbsolutePath() + " 写入完成");
			// 删除已经发送的文件名
			files.remove(0);
		}

	}
}
