/*
 * The constructor starts one thread that drives the reading side of a transfer session until the
 * session closes. On a sending session it answers the peer's commands: transferFileStarting sends
 * the next queued file, and exit or transferFileCancel reports status, replies and closes. On a
 * receiving session it reads one command per pending file, receives that file into savePath and
 * asks the writer to request the next. Once no files remain it replies with success and closes.
 */
package app.transfer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 文件传输接收线程
 */
public class TransferReader {

	/**
	 * Default directory, replaced through setSavePath, which beginFileTransfer calls before it
	 * sends transferFileStarting.
	 */
	private String savePath = "/mnt/sdcard";

	private Thread thread;

	public TransferReader(final TransferSession session, Socket socket) {

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DataInputStream input = null;
				try {

					while (true) {
						// The type is checked again on every pass; any other command on the
						// sending side is ignored and the loop reads again.
						if (session.getType().equals("fileTransferTypeSend")) {
							input = session.getInputStream();
							String data = input.readUTF();

							if (data.equals("exit")) {
								session.reportStatus("文件传输完成");
								session.sendMessage("transferFileSucc");
								session.close();
								break;
							} else if (data.equals("transferFileStarting")) {
								session.sendNextFile();
							} else if (data.equals("transferFileCancel")) {
								session.reportStatus("文件传输取消");
								session.sendMessage("transferFileCancel");
								session.close();
								break;
							}
						} else {
							// receiveFile removes each entry after a successful copy, so the map
							// emptying is what ends a receiving session.
							if (session.getFiles().size() > 0) {
								input = session.getInputStream();
								String data = input.readUTF();
								if (data.equals("transferFileStarting")) {
									// 收到文件传输命令，开始文件接收
									if (TransferReaderUtils.receiveFile(
											session, input, savePath)) {
										if (session.getFiles().size() >= 1) {
											// Checked after the removal, so the writer is prompted
											// only while more files are still pending.
											session.notifyWriter("transferFileStarting");
										}
									} else {
										session.reportStatus("文件传输异常中断");
										session.close();
										break;
									}
								} else if (data.equals("transferFileCancel")) {
									// 取消文件传输
									session.reportStatus("文件传输取消");
									session.close();
									break;
								}
							} else {
								session.reportStatus("文件传输完成");
								session.sendMessage("transferFileSucc");
								session.close();
								break;
							}
						}
					}
				} catch (Exception e) {
					// Exceptions, including the FileNotFoundException that receiveFile throws for
					// a name outside savePath, end the loop and are only printed.
					e.printStackTrace();
				} finally {
					try {
						// Runs on every exit path, normal or exceptional.
						session.reportStatus("文件传输读关闭");
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 指定保存的文件路径
	 * 
	 * @param savePath
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
