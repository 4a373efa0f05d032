/*
 * Writes UTF commands for a transfer session to its socket, and sends a file's bytes after
 * announcing it. The output stream is created only inside the async send task. Because of that,
 * sendMessageSync, startFileSend and close all use the stream made by the latest sendAsync, and
 * they need at least one sendAsync to have run first.
 */
package app.transfer;

import app.log.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 文件传输发送线程
 */
public class TransferWriter {

	/**
	 * 日志打印TAG
	 */
	private static String TAG = "FileTransferWriter";

	/**
	 * 收发消息使用的通道Socket
	 */
	private Socket socket;

	/**
	 * 写入数据流，用于向客户端发送消息
	 */
	private DataOutputStream outputStream;

	/**
	 * Kept so that startFileSend can hand the session's queue to TransferWriterUtils.
	 */
	private TransferSession session;

	/**
	 * One shared slot, set and read by each send thread while it holds this writer's lock.
	 */
	private String pendingMessage;
	
	private Runnable sendTask = new Runnable() {

		@Override
		public void run() {
			try {
				// Each async send wraps the socket's stream in a new DataOutputStream and stores
				// it for later synchronous writes.
				outputStream = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// A null message writes nothing, though the stream field is still replaced.
				if (pendingMessage != null) {
					outputStream.writeUTF(pendingMessage);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.debug(TAG, "\"------------ run ----  end ---");
		}
	};

	/**
	 * 
	 * 关闭流
	 */
	public void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
		}
	}

	public TransferWriter(TransferSession session, Socket socket) {
		this.session = session;
		this.socket = socket;
	}
	
	/**
	 * Each call runs on its own thread and writes under this writer's monitor, so concurrent calls
	 * may reach the socket in any order.
	 */
	public void sendAsync(final String msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (TransferWriter.this) {
					pendingMessage = msg;
					sendTask.run();
				}
			}
		}).start();
	}
	
	/**
	 * 消息发送
	 * 
	 * @param msg
	 *            需要发送的消息
	 */
	public void sendMessageSync(String msg) {
		LogUtil.debug(TAG, "sendMsgSync(String msg) is called!");
		try {
			// Uses the stream field without taking the monitor, on the caller's thread.
			outputStream.writeUTF(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The command goes out before the raw file bytes on the same stream, so the peer reads the
	 * announcement first and then the data.
	 */
	public void startFileSend() {
		sendMessageSync("transferFileStarting");
		TransferWriterUtils.sendFile(session, outputStream);
	}

}
