/*
 * Sends control messages and file contents over a transfer channel's socket through one
 * DataOutputStream. The constructor announces the transfer at once: a send channel lists each
 * file's name and byte length, and any other type sends a receive request with no files. Every
 * write, including that announcement, is queued on a single-thread executor, so messages and file
 * bodies leave in submission order and never interleave. Each queued task copies its arguments
 * into shared fields and then runs writerTask, which either writes a UTF string or hands the
 * stream to FileWriteUtils.sendFile.
 */
package filetransfer.socket;

import com.dorlara.fileTransfer.bean.FileInfo;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.wifidirect.service.ClientService;
import com.dorlara.filemanager.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.FileUtils;
import app.device.JsonUtil;
import app.log.LogUtil;
import app.ui.TransferNotification;

/**
 * @description 文件传输写入类，为文件发送方线程所调用，通过产生线程或调用线程实现文件的写入
 */
public class FileTransferWriter
{
	private static String TAG = "FileTransferWriter";
	private DataOutputStream outputStream = null;
	private TransferChannel channel;
	private String pendingMessage;
	private int mode;  // 模式（1-消息，2-文件）
	private int transferId;  // 每条传输消息专属 ID
	/**
	 * One worker thread keeps queued writes in order; with more threads, writerTask could read
	 * fields set by another task.
	 */
	private final ExecutorService writerExecutor = Executors.newSingleThreadExecutor();

	public FileTransferWriter(TransferChannel channel)
	{
		this.channel = channel;
		try
		{
			// 创建文件发送格式流
			outputStream = new DataOutputStream(channel.getSocket().getOutputStream());
			// Only the exact string fileTransferTypeSend builds a file list; any other type sends
			// the receive request instead.
			if (channel.getType().equals("fileTransferTypeSend"))
			{
				ArrayList<FileInfo.File> fileLists = new ArrayList<>();
				for (int i = 0, temp = channel.getFileList().size(); i < temp; i++)
				{
					// Each entry is either a JSON object with filePath and fileName, where
					// fileName is the name announced to the peer, or a plain path whose last
					// segment becomes the name.
					String in = channel.getFileList().get(i);
					File tmp;
					String realName;
					try {
						JSONObject o = new JSONObject(in);
						tmp = new File(o.getString("filePath"));
						realName = o.getString("fileName");
					} catch (JSONException e) {
						// 不是 JSON 时按普通文件路径处理
						tmp = new File(in);
						realName = tmp.getName();
					}
					LogUtil.debug(TAG, "tmp.getName====" + tmp.getName());

					FileInfo.File file = new FileInfo.File();
					file.setFileName(realName);
					// File.length returns 0 for a path that does not exist, so such an entry is
					// announced with length 0 rather than failing here.
					file.setFileLength(String.valueOf(tmp.length()));
					fileLists.add(file);
				}

				FileInfo fileInfo = new FileInfo();
				fileInfo.setType("fileTransferTypeSend");
				fileInfo.setCommand("transferFileSocketCreateRequest");
				fileInfo.setFiles(fileLists);
				fileInfo.setSendUser(channel.getService().getLocalUser());

				Message message = new Message();
				message.setSendUser(channel.getService().getLocalUser());
				message.setTime(System.currentTimeMillis());
				message.setType("type_file_transfer"); // 用于识别消息类型
				message.setFileInfo(fileInfo);

				// Because it is queued rather than written directly, it always goes out before any
				// file body submitted later through sendFiles.
				sendMessage(JsonUtil.getInstance().toJson(message));
			} else
			{
				FileInfo fileInfo = new FileInfo();
				fileInfo.setType("fileTransferTypeRecieve");
				fileInfo.setCommand("transferFileSocketCreateRequest");

				Message message = new Message();
				message.setSendUser(channel.getService().getLocalUser());
				message.setTime(System.currentTimeMillis());
				message.setType("type_file_transfer"); // 用于识别消息类型
				message.setFileInfo(fileInfo);

				sendMessage(JsonUtil.getInstance().toJson(message));
			}
		} catch (Exception e)
		{
			// Failures such as a closed socket are only logged; outputStream may then stay null,
			// and later queued writes throw inside writerTask, where the error is only printed.
			LogUtil.exception(TAG, e);
			e.printStackTrace();
		}
	}

	public void close() throws IOException
	{
		// shutdown rejects new submissions, but tasks already queued still run; it does not wait
		// for them before the stream is closed.
		writerExecutor.shutdown();
		if (outputStream != null) outputStream.close();
	}

	private void submitWrite(final int writeMode, final String msg, final int id)
	{
		// The fields are set inside the task, on the worker thread, so each write reads the values
		// of its own submission even when several are queued.
		writerExecutor.execute(new Runnable()
		{
			public void run()
			{
				mode = writeMode;
				pendingMessage = msg;
				transferId = id;
				writerTask.run();
			}
		});
	}

	/**
	 * 建立线程发送多个文件
	 * 
	 * @param fileNames：多个文件路径
	 */
	public void sendFiles(ArrayList<String> fileNames)
	{
		// The millisecond clock truncated to int becomes the id shared by the notification and the
		// progress reports for this file.
		transferId = (int)System.currentTimeMillis();
		//arrayList返回的是 filePath + fileName
		String realName;
		try {
			// Only the first entry names the notification, because sendFile sends only the head of
			// the channel's list on each call.
			JSONObject o = new JSONObject(fileNames.get(0));
			realName = o.getString("fileName");
		} catch (JSONException e) {
			String path = fileNames.get(0);
			realName = FileUtils.getFileName(path);
		}
		ClientService service = channel.getService();
		TransferNotification notification = service.getTransferTask();
		String title = service.getString(R.string.p2p_file_send);
		String endText = service.getString(R.string.p2p_file_send_done) + " " + realName;
		notification.showNotification(realName, title, endText, transferId);

		// 开启文件发送线程
		submitWrite(2, null, transferId);
	}

	public void sendMessage(String msg)
	{
		// The id passed here is whatever the last sendFiles set; writerTask ignores it for
		// messages.
		submitWrite(1, msg, transferId);
	}

	/**
	 * Write information to the output stream directly [SYNC]
	 *
	 * @param msg
	 */
	public void sendMessageSync(String msg) {
		LogUtil.debug(TAG, "sendMsgSync(String msg) is called!");
		try {
			// This write runs on the calling thread and bypasses the executor, so it is not
			// ordered behind writes still waiting in the queue.
			outputStream.writeUTF(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息或文件的线程任务
	 */
	private Runnable writerTask = new Runnable()
	{
		public void run()
		{
			try
			{
				// A mode other than 1 or 2 writes nothing.
				switch (mode)
				{
				case 1:
					// writeUTF accepts at most 65535 encoded bytes; a longer message throws, the
					// error is only printed, and none of the message is sent.
					outputStream.writeUTF(pendingMessage);
					break;
				case 2:
					FileWriteUtils.sendFile(channel, outputStream, transferId); // 实现具体传输文件的方法
					break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

}
