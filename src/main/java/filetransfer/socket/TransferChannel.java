/*
 * Client side of the file-data socket for one transfer, acting as sender or receiver depending on
 * type. onConnected waits until the setters have supplied type, service, client and the role's
 * file list, then starts readLoop on its own thread. readLoop reads UTF control strings. A sender
 * answers transferFileStarting by streaming fileList through FileTransferWriter. A receiver reads
 * one file per transferFileStarting with receiveFile, then asks for the next file or sends exit.
 * However the loop ends, it closes the writer and socket and calls client.destroyTransferFile2;
 * status text reaches the UI through service.sendToClient.
 */
package filetransfer.socket;

import android.os.Environment;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.fileTransfer.wifidirect.service.ClientService;
import com.dorlara.filemanager.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import app.device.FileUtils;
import app.device.JsonUtil;
import app.log.LogUtil;
import app.ui.TransferNotification;

/**
 * @description 文件传输 Socket 客户端的文件通道（与服务器的 TransferSession 对应）。
 * 发送通道：收到 transferFileStarting 后逐个发送文件；接收通道：收到 transferFileStarting 后按长度接收文件，
 * 还有文件时回复 transferFileStarting，否则回复 exit；收到 transferFileSucc 或 transferFileCancel 时关闭。
 */
public class TransferChannel extends SocketBase
{
	private static String TAG = "TransferChannel";
	private ClientService service;
	private SocketClient2 client;
	/**
	 * Compared with "fileTransferTypeSend" and "fileTransferTypeRecieve" exactly as spelled there.
	 */
	private String type;
	private ArrayList<String> fileList;
	/**
	 * Pending incoming files, each with string fields fileName and fileLength; receiveFile
	 * consumes the entry at index 0 after each file.
	 */
	private ArrayList<JSONObject> jsonFiles;
	private User user;
	private String savePath;
	/**
	 * Created in onConnected; setSavePath sends through it.
	 */
	private FileTransferWriter writer;

	public TransferChannel(String host)
	{
		super(host);
	}

	@Override
	protected void onConnected()
	{
		// 连接线程在父类构造方法中启动，等待类型和服务设置完成
		for (int i = 0; i < 500 && (type == null || service == null || client == null
				|| (type.equals("fileTransferTypeSend") ? fileList == null : jsonFiles == null)); i++)
		{
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				// On interruption, returns without starting the reader.
				return;
			}
		}
		writer = new FileTransferWriter(this);
		// Reading runs on a separate thread so onConnected returns promptly.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				readLoop();
			}
		}).start();
	}

	private void readLoop()
	{
		try
		{
			DataInputStream input = new DataInputStream(getSocket().getInputStream());
			while (true)
			{
				// readUTF blocks for the next length-prefixed string; end of stream or a closed
				// socket throws and leaves through finally.
				String data = input.readUTF();
				LogUtil.debug(TAG, type + " receive: " + data);
				if (data.equals("transferFileSocketCreated"))
				{
					// Receivers get a JSON notice with flag and infos fields; senders get a plain
					// string.
					if (type.equals("fileTransferTypeRecieve"))
					{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flag", "transferFileSocketCreated");
						jsonObject.put("infos", "transferFileSocketCreated:文件传输通道创建成功");
						notifyClient(jsonObject.toString());
					} else
					{
						notifyClient("文件传输通道创建成功");
					}
				} else if (data.equals("transferFileStarting"))
				{
					if (type.equals("fileTransferTypeSend"))
					{
						// The sender replies transferFileStarting, then writes every file in
						// fileList.
						writer.sendMessageSync("transferFileStarting");
						writer.sendFiles(fileList);
					} else if (receiveFile(input))
					{
						// After each file, asks for the next one while jsonFiles still has
						// entries, and otherwise sends exit.
						writer.sendMessageSync(jsonFiles.size() > 0 ? "transferFileStarting" : "exit");
					} else
					{
						notifyClient("文件传输异常中断");
						// Ends the loop when receiveFile returns false: no entries left, a target
						// outside savePath, or the stream ends early.
						break;
					}
				} else if (data.equals("transferFileSucc"))
				{
					notifyClient("文件传输完成");
					break;
				} else if (data.equals("transferFileCancel"))
				{
					notifyClient("文件传输取消");
					break;
				}
			}
		} catch (Exception e)
		{
			LogUtil.exception(TAG, e);
		} finally
		{
			try
			{
				if (writer != null) writer.close();
				if (getSocket() != null) getSocket().close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// Runs on every exit path, including exceptions.
			client.destroyTransferFile2(type);
		}
	}

	/**
	 * 接收列表中的第一个文件：读取 fileLength 个字节保存到 savePath/fileName
	 */
	private boolean receiveFile(DataInputStream input) throws JSONException, IOException
	{
		if (jsonFiles == null || jsonFiles.size() == 0) return false;
		JSONObject fileJson = jsonFiles.get(0);
		String fileName = fileJson.getString("fileName");
		long fileLength = Long.parseLong(fileJson.getString("fileLength"));
		// The truncated millisecond time serves as the id for both the notification and the
		// entity.
		int id = (int) System.currentTimeMillis();

		// Canonical paths resolve ".." segments; e.g. savePath /sdcard/recv with fileName ../x
		// becomes /sdcard/x, which fails the prefix test below.
		File dir = new File(savePath).getCanonicalFile();
		File target = new File(dir, fileName).getCanonicalFile();
		// 文件名来自对方，保存位置必须在保存目录内
		if (!target.getPath().startsWith(dir.getPath() + File.separator)) return false;

		TransferNotification notification = service.getTransferTask();
		notification.setGotoPath(target.getAbsolutePath());
		notification.setRootPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		notification.showNotification(fileName, service.getString(R.string.p2p_file_rec),
				service.getString(R.string.p2p_file_rec_done) + " " + fileName, id);

		File recFile = FileUtils.createFile(dir.getAbsolutePath(), fileName);
		OutputStream output = new FileOutputStream(recFile);
		byte[] buffer = new byte[64 * 1024];
		long total = 0;
		long start = System.currentTimeMillis();
		try
		{
			// A zero-length file never enters the loop, so progress is set to 100 here.
			if (fileLength == 0) notification.updateProgress(100, id, 0, 0);
			while (total < fileLength)
			{
				// Reads no more than the bytes still owed, so data after this file stays in the
				// stream.
				int n = input.read(buffer, 0, (int) Math.min(buffer.length, fileLength - total));
				if (n == -1) return false;
				output.write(buffer, 0, n);
				total += n;
				// Speed is bytes per millisecond, with elapsed time floored at 1 ms; e.g.
				// 1,048,576 of 4,194,304 bytes after 512 ms gives 2048 bytes/ms, 25%, and 1536 ms
				// left. Both are reported as 0 at completion.
				float speed = (float) total / Math.max(1L, System.currentTimeMillis() - start);
				service.reportTransferProgress(user, fileName, recFile.getAbsolutePath(), fileLength,
						(int) (total * 100 / fileLength), id, total == fileLength ? 0 : speed,
						total == fileLength ? 0 : (int) ((fileLength - total) / speed), true);
			}
		} finally
		{
			output.close();
		}
		FileUtils.scanFile(service.getBaseContext(), recFile.getAbsolutePath());

		ChatTransferFileEntity entity = new ChatTransferFileEntity();
		entity.setTransferFlag(ChatTransferFileEntity.TRANSFER_FLAG_DONE);
		entity.setFilePath(recFile.getAbsolutePath());
		entity.setFilename(recFile.getName());
		entity.setPro(100);
		entity.setId(id);
		entity.setSpeed("0");
		entity.setLeftTime(0);
		entity.setFileLength(fileLength);
		entity.setReceive(true);
		Message message = new Message();
		message.setContent(JsonUtil.getInstance().toJson(entity));
		message.setTime(System.currentTimeMillis());
		message.setSendUser(user);
		message.setType("type_file_transfer");
		// Sends a chat entry marking the file done, then a plain status line.
		notifyClient(message.toJson().toString());
		notifyClient("文件 " + recFile.getAbsolutePath() + " 传输完成");
		// Dropping the head entry makes the next transferFileStarting receive the following file.
		jsonFiles.remove(0);
		return true;
	}

	/**
	 * 设置接收文件的保存路径：为空时取消接收，否则开始接收
	 */
	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
		// A null or empty path cancels. Otherwise a new TransferNotification is installed before
		// the first file is requested, because receiveFile reads it from the service.
		if (savePath == null || savePath.equals(""))
		{
			writer.sendMessageSync("transferFileCancel");
		} else
		{
			service.setTransferTask(new TransferNotification(service));
			writer.sendMessageSync("transferFileStarting");
		}
	}

	public void notifyClient(String msg)
	{
		service.sendToClient(msg);
	}

	public ClientService getService()
	{
		return service;
	}

	public void setService(ClientService service)
	{
		this.service = service;
	}

	public void setClient(SocketClient2 client)
	{
		this.client = client;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public ArrayList<String> getFileList()
	{
		return fileList;
	}

	public void setFileList(ArrayList<String> fileList)
	{
		this.fileList = fileList;
	}

	public void setJsonFiles(ArrayList<JSONObject> jsonFiles)
	{
		this.jsonFiles = jsonFiles;
	}

	public void setUser(User user)
	{
		this.user = user;
	}
}
