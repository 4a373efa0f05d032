/*
 * Writes UTF strings to a socket's output stream, either on the caller's thread or on a new thread
 * per message. Asynchronous sends serialize on this object's monitor and go through one shared
 * task, so each one sets the shared field and writes it before the next can replace it.
 */
package app.transfer;

import app.log.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 消息发送使用线程
 * 
 * 
 */
public class MessageWriteThread {

	/**
	 * 日志打印TAG
	 */
	private static String TAG = "WriteHandlerThread";

	/**
	 * 写入数据流，用于向服务器发送消息
	 */
	private DataOutputStream outputStream;

	/**
	 * Shared by every sendAsync; each send thread sets and sends it while holding this object's
	 * lock.
	 */
	private String message;

	/**
	 * This task is run only from sendAsync, inside the monitor, so it reads the value that its own
	 * thread just stored.
	 */
	private Runnable sendTask = new Runnable() {

		@Override
		public void run() {
			try {
				// A null message writes nothing, but the task still logs that one message was
				// sent.
				if (message != null) {
					LogUtil.debug(TAG, "---run sendMsg==" + message);
					outputStream.writeUTF(message);
				} else {
					LogUtil.info(TAG, " sendMsg is null");
				}
				LogUtil.debug(TAG, "-------- one message is send.");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	public MessageWriteThread(ServerUser connection, Socket socket) {
		try {
			this.outputStream = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭输出流
	 */
	public void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
		}
	}
	
	/**
	 * Every call starts a separate thread, so concurrent calls reach the lock, and the wire, in
	 * whatever order the threads win it, not necessarily in call order.
	 */
	public void sendAsync(final String msg){
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (MessageWriteThread.this) {
					message = msg;
					sendTask.run();
				}
			}
		}).start();
		
	}

	/**
	 * 同步发送消息
	 * 
	 * @param msg
	 *            需要发送的消息
	 */
	public void sendMessageSync2(String msg) {
		// Runs on the caller's thread and does not take this object's monitor.
		LogUtil.debug(TAG,"sendMessageSync(String msg) is called!");
		 	try {
				outputStream.writeUTF(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
