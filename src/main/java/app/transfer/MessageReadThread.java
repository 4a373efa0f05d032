/*
 * Reads UTF strings in a loop from the input stream of its ServerUser and parses each one as a
 * Message. Chat messages are broadcast through the connection. An exit message ends the loop with
 * a logout. Any exception tells peers the user dropped, logs them out, and the finally block
 * closes the last stream that was fetched.
 */
package app.transfer;

import app.log.LogUtil;

import com.dorlara.fileTransfer.bean.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 消息读取线程
 * 
 *
 */
public class MessageReadThread implements Runnable {

	/**
	 * 日志输出使用
	 */
	private static String TAG = "ReadHandlerThread";
	
	private ServerUser connection;

	/**
	 * 使用指定的Socket创建读取消息线程
	 * 
	 * @param socket
	 *            客户端使用的通信Socket
	 */
	public MessageReadThread(ServerUser connection,Socket socket) {
		this.connection = connection;
	}

	@Override
	public void run() {
		DataInputStream input = null;
		try {
			while (true) {
				// The stream is taken from the connection on every pass, and readUTF blocks until
				// a whole length-prefixed string has arrived.
				input = connection.getInputStream();
				String receiveData = input.readUTF();
				
				LogUtil.debug(TAG,"------ server reciver ----" + receiveData);
				
				// 客户端发送传入的数据为JSON String
				Message msgData = new Message(receiveData); // 接收客户端传来的数据
				
				// A login/logout message logs out only when its content is exactly "exit"; with
				// other content it falls through to the unknown-type branch.
				if (msgData.getType().equals("type_login_logout")
						&& msgData.getContent().equals("exit")) {
					connection.logout();
					break;
				}
				else if(msgData.getType().equals("type_chat")){
					connection.broadcast(receiveData); // 群发接收的消息
				}else{
					LogUtil.error(TAG,"未知数据类型");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.exception(TAG,e);
			LogUtil.info(TAG,connection.getUsername() + "异常离线。");
			// End of stream from readUTF throws EOFException, so a closed peer also lands here and
			// counts as an abnormal departure.
			connection.broadcast(connection.getUsername() + "异常离线。"); // 发送信息
			connection.logout();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
