/*
 * Socket client that, once SocketBase connects, opens a writer that logs in and a reader thread
 * that handles server messages. It holds at most one send TransferChannel and one receive
 * TransferChannel. startTransfer and destroyTransferFile2 are synchronized, so the reader thread
 * and other callers cannot create and clear channels at the same time. Outgoing messages go
 * through SocketClientWriter, and status text goes to the local ClientService.
 */
package filetransfer.socket;

import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.fileTransfer.wifidirect.service.ClientService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import app.device.JsonUtil;
import app.log.LogUtil;
import app.ui.TransferNotification;

/**
 * @description 文件传输 Socket 客户端。
 */
public class SocketClient2 extends SocketBase
{
	private static String TAG = "SocketClient";
	private ClientService service; // 当前客户端服务
	private SocketClientWriter socketWriter = null; // Socket 客户端消息输出器

	protected SocketClientReader socketReader = null; // Socket 客户端消息接收器
	private TransferChannel sendChannel; // Socket 客户端文件发送通道
	private TransferChannel receiveChannel; // Socket 客户端文件接收通道

	public SocketClient2(String host)
	{
		// The connect thread starts inside the super constructor; onConnected waits until setService
		// and the local user have been set.
		super(host);
	}

	@Override
	protected void onConnected()
	{
		// 连接线程在父类构造方法中启动，等待服务和本机用户设置完成
		for (int i = 0; i < 500 && (service == null || service.getLocalUser() == null); i++)
		{
			// An interrupt abandons the start, so no writer or reader is created.
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
		startThreads();
	}

	/**
	 * 连接成功后启动消息收发
	 */
	protected void startThreads()
	{
		// The writer is built first, and its constructor sends the login message before the reader
		// thread starts waiting for replies.
		socketWriter = new SocketClientWriter(this);
		socketReader = new SocketClientReader(this);
		new Thread(socketReader).start();
	}

	/**
	 * 建立登录的消息
	 *
	 * @return
	 */
	public String buildLoginMessage()
	{
		Message message = new Message();
		message.setSendUser(getService().getLocalUser());
		message.setTime(System.currentTimeMillis());
		message.setContent("loginInfos");
		message.setType("type_login_logout"); // 用于识别消息类型
		return JsonUtil.getInstance().toJson(message);
	}

	/**
	 * 建立文件上传或下载线程
	 *
	 * @param fileNames
	 * @param type
	 */
	public synchronized void startTransfer(ArrayList<String> fileNames, String type, ArrayList<JSONObject> jsonFileNames, User user)
	{
		if (type.equals("fileTransferTypeSend"))// 调用上传
		{
			LogUtil.debug(TAG, "创建文件发送通道");
			service.sendToClient("创建文件发送通道");
			// An existing send channel is kept, so a second send request does not replace its file
			// list.
			if (sendChannel == null)
			{
				sendChannel = new TransferChannel(getHost());
				sendChannel.setService(service);
				sendChannel.setClient(this);
				sendChannel.setType("fileTransferTypeSend");
				sendChannel.setFileList(fileNames);
			} else
			{
				LogUtil.debug(TAG, "fileTransferSend is not null");
			}
		} else if (type.equals("fileTransferTypeRecieve")) // 调用下载
		{
			LogUtil.debug(TAG, "创建文件接收通道");
			service.sendToClient("创建文件接收通道");
			// A receive request always gets a fresh channel and discards any previous one.
			if (receiveChannel == null)
			{
				receiveChannel = new TransferChannel(getHost());
			} else
			{
				LogUtil.debug(TAG, "fileTransferRecieve is not null");
				receiveChannel = null;
				receiveChannel = new TransferChannel(getHost());
			}

			receiveChannel.setUser(user);
			receiveChannel.setService(service);
			receiveChannel.setClient(this);
			receiveChannel.setType("fileTransferTypeRecieve");
			receiveChannel.setJsonFiles(jsonFileNames);
		} else
		{
			LogUtil.error(TAG, "---- 文件传输类型错误 ----");
		}
	}

	/**
	 * 销毁文件传输
	 *
	 * @param type
	 */
	public synchronized void destroyTransferFile2(String type)
	{
		LogUtil.debug(TAG, "destroyTransferFile() is called!");
		if (type.equals("fileTransferTypeSend"))
		{
			sendChannel = null;
		} else if (type.equals("fileTransferTypeRecieve"))
		{
			receiveChannel = null;
		} else
		{
			LogUtil.error(TAG, "type " + type + " is unknown");
		}
		// Clearing a field lets the next startTransfer of that type create a new channel; the
		// notification is marked finished for every type, even an unknown one.
		TransferNotification notification = service.getTransferTask();
		if (notification != null) notification.setFinished(true);
	}

	/**
	 * 客户端退出
	 */
	public void exitClient()
	{
		LogUtil.debug(TAG, "------------- exit() is called!");
		try
		{
			// 退出消息输出线程
			if (socketWriter != null)
			{
				// If closing the writer's stream throws, the socket close below is skipped, but
				// stopSelf still runs.
				socketWriter.getOutputStream2().close();
				socketWriter = null;
			}
			// 退出Socket连接
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		service.stopSelf();
	}

	public ClientService getService()
	{
		return service;
	}

	public TransferChannel getReceiveChannel()
	{
		return receiveChannel;
	}

	public void sendLogout()
	{
		// Clearing running before the exit message stops SocketBase's connect loop from trying
		// again.
		setRunning(false);
		try
		{
			if (socketWriter != null)
				socketWriter.sendMessage("exit", "type_login_logout");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sendToServer(String msg, String type)
	{
		// Without an open socket, the text goes to the local service and nothing is sent to the
		// server.
		if (socket == null || socket.isClosed())
		{
			service.sendToClient("尚未连接");
		} else
		{
			if (socketWriter != null) socketWriter.sendMessage(msg, type);
		}
	}

	public void setService(ClientService service)
	{
		this.service = service;
	}
}
