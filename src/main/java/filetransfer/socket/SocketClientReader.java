/*
 * Reads UTF-encoded JSON messages from the client's socket in a loop and routes them. Login
 * success and unmatched messages go to the local service, an exit message ends the loop, and a
 * server shutdown triggers an exit reply. A peer's file send request opens a receive channel. When
 * the loop ends, by exit or by exception, the local service is told the session exited and the
 * client shuts down.
 */
package filetransfer.socket;

import android.util.Log;

import com.dorlara.fileTransfer.bean.FileInfo;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import app.log.LogUtil;

/**
 * @description 文件传输 Socket 客户端接收器端消息接收线程。
 */
public class SocketClientReader implements Runnable
{
	private static String TAG = "SocketClientReader";
	private SocketClient2 client;
	
	public SocketClientReader(SocketClient2 client)
	{
		super();
		this.client = client;
	}

	public void run()
	{
		DataInputStream dataInputStream = null;
		try
		{
			dataInputStream = new DataInputStream(client.getSocket().getInputStream());
			while (true)
			{
				LogUtil.debug(TAG, "等待接收数据");
				String receive = dataInputStream.readUTF(); // 接收信息
				LogUtil.info(TAG, "服务器说: " + receive);

				Message message = new Message(receive);

				// 检验是否为登录成功信息
				if (message.getType().equals("type_login_logout")
						&& message.getContent().equals("login_succ"))
				{
					client.getService().sendToClient(message.toJson().toString());
					continue;
				}
				// 检验是否为退出信息
				if (message.getType().equals("type_login_logout")
						&& message.getContent().equals("exit"))
				{
					break;
				}
				// 识别信息
				if (receive.contains("transferFileSocketCreateRequest"))
				{
					LogUtil.debug(TAG, "receive=" + receive);
					Message message1 = new Message(receive);
					User sendUser = message1.getSendUser();

					String name = sendUser.getUsername();
					Log.d(TAG, "sendUser.getUsername()== " + name);

					FileInfo fileInfo = message1.getFileInfo();
					String type = fileInfo.getType();
					int count = fileInfo.getFiles().size();

					// 通过通信发送的上传或下载请求
					if (type.equals("fileTransferTypeSend"))
					{
						// 对方请求发送文件，建立文件接收通道
						ArrayList<JSONObject> files = new ArrayList<>();
						// Names and lengths are repacked as JSON objects for the receive channel;
						// the file list argument is null because this side sends nothing.
						for (int i = 0; i < count; i++) {
							FileInfo.File file = fileInfo.getFiles().get(i);
							JSONObject o = new JSONObject();
							o.put("fileName", file.getFileName());
							o.put("fileLength", String.valueOf(file.getFileLength()));
							files.add(o);
						}
						client.startTransfer(null, "fileTransferTypeRecieve",files, sendUser);
					}
				} else if(message.getType().equals("type_login_logout")
						&& message.getContent().equals("server_shutdown")){
					LogUtil.info(TAG,"----------- 服务器关闭 ---------- ");
					client.sendToServer("exit","type_login_logout");
				}else{
					client.getService().sendToClient(receive);
				}
			}
		} catch (Exception e)
		{
            // Any read or parse failure lands here, including the peer closing the socket, which
            // makes readUTF throw EOFException.
            LogUtil.exception(TAG, e);
            LogUtil.info(TAG, "尝试重新建立连接");
            client.startConnecting();
			e.printStackTrace();
		} finally
		{
			try {
				LogUtil.debug(TAG, "------- ");
				if (dataInputStream != null)  dataInputStream.close();
				Message message = new Message();
				message.setType("type_login_logout");
				message.setSendUser(client.getService().getSystemUser());
				message.setTime(System.currentTimeMillis());
				message.setContent("exit");
				client.getService().sendToClient(message.toJson().toString());

				// exitClient closes the socket and stops the service; it is skipped when the
				// socket field is already null.
				if(client.getSocket() != null) client.exitClient();
			} catch (Exception e) {
				LogUtil.exception(TAG, e);
				e.printStackTrace();
			}
		}
	}
}
