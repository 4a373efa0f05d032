/*
 * Uploads one local file per intent over its own FTP connection, running as an IntentService.
 * onHandleIntent reads host, port, credentials, remote directory and local path from the extras,
 * shows a progress notification, and calls connectAndUpload. connectAndUpload connects, changes
 * into the remote directory, stores the file and always disconnects. The notification is then
 * updated with a success or failure message. Because IntentService handles intents one after
 * another on a worker thread, each run reuses the connection and notifier fields in turn.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import ftp.FtpNotifier;

import model.FtpConfig;

import app.log.LogUtil;

/**
 * ftp上传服务
 */
public class FtpUploader extends IntentService {

	private static String LOG_TAG = FtpUploader.class.getSimpleName();

	private FTPClient ftpClient;
	private String host;
	private String username;
	private String password;
	private int port;

	/**
	 * Created per intent and cleared at the end, so the check in onHandleIntent builds a fresh
	 * notifier for the next file.
	 */
	private FtpNotifier notification;

	public FtpUploader() {
		super("FtpUploader");
	}

	/**
	 * 连接到服务器
	 * 
	 */
	private boolean connectFtp(String host, String username, String password, int port) {
		LogUtil.debug(LOG_TAG, "host=" + host + ",username=" + username + ",port=" + port);
		try {
			// 建立连接后检查服务器的应答代码，非正常应答则断开
			ftpClient = new FTPClient();
			// commons-net fixes the encoding of the commands at connect, so the UTF-8 that OPTS UTF8 ON
			// switches to below is set here
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(host, port);
			int result = ftpClient.getReplyCode();
			if (FTPReply.isPositiveCompletion(result)) { // 服务器接受连接
				// 测试登录 　
				boolean loginOk = ftpClient.login(username, password);

				//如果支持UTF8编码，则设置用UTF8编码
				int reply = ftpClient.sendCommand("OPTS UTF8", "ON");
				if (FTPReply.isPositiveCompletion(reply)) {
					// This is the same shared static that FtpManager uses, so a UTF-8 reply here
					// also changes how the browsing session converts names.
					FtpConfig.ftpEncoding = "UTF-8";
				}

				//设置编码
				ftpClient.setControlEncoding(FtpConfig.ftpEncoding);

				// 设置传输类型为二进制文件
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				// The login result is returned only after encoding, binary type and passive mode
				// are set.
				return loginOk;
			} else // 判断为服务器应答代码 be refused.
			{
				ftpClient.disconnect();
				LogUtil.error(LOG_TAG, "FTP server refused connection.");
			}
		} catch (IOException e) {
			LogUtil.debug(LOG_TAG, "Error: could not connect to host " + host);
			LogUtil.error(LOG_TAG, "Error: could not connect to host " + host + ",e." + e.toString());

		}
		return false;
	}

	/**
	 * 将文件上传到ftp服务器
	 *
	 */
	public boolean uploadFile(String srcFilePath, String desFileName) {
		LogUtil.debug(LOG_TAG, "srcFilePath==" + srcFilePath + ",desFileName=" + desFileName);
		boolean success = false;

		//转换文件名编码
		try {
			// The name's bytes in ftpEncoding are decoded as localEncoding; on an unsupported
			// encoding the name is used as given.
			desFileName = new String(desFileName.getBytes(FtpConfig.ftpEncoding), FtpConfig.localEncoding);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFilePath);
			// Stored relative to the working directory that connectAndUpload set, so only the bare
			// file name is sent.
			success = ftpClient.storeFile(desFileName, fis);
		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "upload failed: " + e);
			LogUtil.exception(LOG_TAG, e);
		} finally {
			// The stream is closed whether storeFile succeeded, returned false or threw.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LogUtil.exception(LOG_TAG, e);
				}
			}
		}
		return success;
	}

	/**
	 * 从ftp服务器断开 并释放资源
	 * 
	 */
	private boolean disconnectFtp() {
		// Clears ftpClient after closing, so a later run starts from a new client in connectFtp.
		try {
			ftpClient.disconnect();
			ftpClient = null;
			return true;
		} catch (Exception ex) {
			LogUtil.error(LOG_TAG, "Error occurred while disconnecting from ftp server.");
			LogUtil.exception(LOG_TAG, ex);
			return false;
		}

	}

	private boolean connectAndUpload(String ftpDir, File file) {

		if (connectFtp(this.host, username, password, this.port)) {
			LogUtil.debug(LOG_TAG, "连接建立成功");
			try {
				// A failed change of directory ends with false rather than storing the file in
				// whatever directory the server started in.
				if (ftpClient.changeWorkingDirectory(ftpDir)) {
					LogUtil.debug(LOG_TAG, "路径切换成功成功");
					return uploadFile(file.getAbsolutePath(), file.getName());
				}
				else{
					LogUtil.error(LOG_TAG, "--- upload file changeWorkingDirectory failed.");
				}
			} catch (IOException e) {
				LogUtil.exception(LOG_TAG, e);
				e.printStackTrace();
			} finally {
				// Runs after the return value of uploadFile is computed, so the connection is
				// closed on success, failure and exception alike.
				disconnectFtp();
			}
		} else {
			LogUtil.error(LOG_TAG, "--- upload file ftp connect failed.");
			// The client may already exist here after a refused connection or a failed login, so
			// it is closed too.
			disconnectFtp();
		}
		return false;
	}


	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		host = intent.getExtras().getString("host");
		String port = intent.getExtras().getString("port");
		username = intent.getExtras().getString("username");
		password = intent.getExtras().getString("password");
		// Parses the String extra set by FtpManager.startUpload; a missing or non-numeric value
		// throws here, before any connection is made.
		this.port = Integer.valueOf(port);
		String ftpPath = intent.getExtras().getString("filePath");
		String uploadFilePath = intent.getExtras().getString("uploadFile");
		File upFile = new File(uploadFilePath);
		// The current time cut to an int gives an id that ties the final update to the
		// notification shown below.
		int id = (int) System.currentTimeMillis();
		if (notification == null) {
			notification = new FtpNotifier(this);
			notification.showNotification(getResources().getString(R.string.ftpUploadNotiTitle),
					getResources().getString(R.string.ftpUploading) + " " + upFile.getName(), id);
		}

		boolean uploadResult = false;
		uploadResult = connectAndUpload(ftpPath, upFile);
		if (uploadResult) {
			LogUtil.debug(LOG_TAG, "service 上传成功");
			// From here on, uploadFilePath is reused to hold the status text placed before the
			// file name.
			uploadFilePath = getResources().getString(R.string.ftpUploadSucc);
		} else {
			LogUtil.debug(LOG_TAG, "service 上传失败");
			uploadFilePath = getResources().getString(R.string.ftpUploadFail);
		}
		String notiMessage = uploadFilePath + " " + upFile.getName();
		if (notification != null) {
			notification.updateNotification(id, upFile.getAbsolutePath(),
					Environment.getExternalStorageDirectory().getAbsolutePath(), notiMessage);
			notification = null;
		}
	}
}
