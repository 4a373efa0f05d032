package app.transfer;

import app.log.LogUtil;

import com.dorlara.fileTransfer.bean.FileInfo;
import com.dorlara.fileTransfer.bean.User;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端已经连接上服务器后通信任务对象
 * 
 *
 */
public class TransferSession {

	/**
	 * 日志输出使用
	 */
	private static String TAG = "FileTransfer";

	/**
	 * 消息写入已经连接的客户端Socket
	 */
	private Socket socket;

	/**
	 * 输入数据流，读取收到的来自于客户端的消息
	 */
	private DataInputStream inputStream;

	private TransferReader reader;

	private TransferWriter writer;

	/**
	 * @return the files
	 */
	public Map<Integer, FileInfo.File> getFiles() {
		return files;
	}

	/**
	 * Insertion order is kept, so the receiver always takes the first remaining entry next.
	 */
	private Map<Integer, FileInfo.File> files = new LinkedHashMap<>();

	/**
	 * @return the filePaths
	 */
	public ArrayList<String> getFilePaths() {
		return filePaths;
	}

	private ArrayList<String> filePaths;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	private String type;

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	private User user;

	private FileServer server;

	/**
	 * 关闭数据传输消息线程
	 */
	public void close() {
		// The writer is closed before the socket and the socket is then nulled, so close() is
		// meant to run once per session.
		try {
			reportStatus("文件传输写关闭");
			writer.close();
			socket.close();
			socket = null;
			server.destroyTransferFile(getType());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用指定的Socket创建通信任务对象socket
	 * 
	 * @param socket
	 *            客户端已经连接上用于通信的Socket
	 * 
	 */
	public TransferSession(Socket socket, FileServer server) {
		this.socket = socket;
		this.server = server;
		writer = new TransferWriter(this, this.socket);
	}

	/**
	 * 创建任务执行数据处理
	 */
	public void onSocketCreated() {
		LogUtil.info(TAG, "created() is called!");
		// the reader is there before the peer hears of the channel, so its answer (the save path) finds it
		reader = new TransferReader(this, socket);
		// getType() must be set before this call or it throws a NullPointerException; the receive
		// side answers the client in JSON, the send side in plain text and also starts the send
		// task.
		if (getType().equals("fileTransferTypeRecieve")) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("flag", "transferFileSocketCreated");
				jsonObject.put("infos", "transferFileSocketCreated:文件传输通道创建成功");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			server.getService().sendToClient(jsonObject.toString());

		} else {
			server.getService().sendToClient("文件传输通道创建成功");
			server.getService().createSendTask();
		}
		LogUtil.debug(TAG, "----------------------- created ------------");

		writer.sendAsync("transferFileSocketCreated");
	}

	/**
	 * @return the input
	 */
	public DataInputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return the server
	 */
	public FileServer getServer() {
		return server;
	}

	/**
	 * 开始接收文件
	 * 
	 * @param savePath
	 */
	public void beginFileTransfer(String savePath) {
		// A null or empty path cancels the transfer instead of picking a default directory.
		if (savePath == null || savePath.equals("")) {
			writer.sendAsync("transferFileCancel");
		} else {
			reader.setSavePath(savePath);
			// the notification must exist before the sender answers with the first file
			server.getService().createReceiveTask();
			writer.sendAsync("transferFileStarting");
		}
	}

	/**
	 * 发送文件
	 */
	public void sendNextFile() {
		// Only the sending side pushes files; on any other type this does nothing.
		if (type.equals("fileTransferTypeSend"))
			writer.startFileSend();
	}

	/**
	 * 发送消息给writer
	 * 
	 * @param msg
	 */
	public void notifyWriter(String msg) {
		writer.sendAsync(msg);
	}

	/**
	 * @param input
	 *            the input to set
	 */
	public void setInputStream(DataInputStream input) {
		this.inputStream = input;
	}

	/**
	 * @param files
	 *            the files to set
	 */
	public void setFilePaths(ArrayList<String> files) {
		this.filePaths = files;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setTransferType(String type) {
		this.type = type;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public void reportStatus(String status) {
		server.getService().sendToClient(status);
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	public void sendMessage(String msg) {
		writer.sendMessageSync(msg);
	}

}
