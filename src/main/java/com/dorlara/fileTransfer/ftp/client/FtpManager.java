/*
 * Keeps one interactive FTP session for browsing a remote tree. connect opens the control
 * connection, logs in, fixes the control encoding and stores host, port and credentials. changeDir
 * then moves the server's working directory and mirrors it in currentPath, restoring the old value
 * when the move fails, and lists the new directory as FileItem entries. deleteRemote and
 * resolvePath build remote paths from currentPath, while startDownload and startUpload hand the
 * stored credentials and currentPath to separate services that open their own connections. Errors
 * from listing, changing directory and deleting are reported through the optional ErrorListener.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import model.FileItem;

import model.FtpConfig;

import app.log.LogUtil;

import app.device.DateFormatter;

/**
 * Ftp管理类
 */
public class FtpManager {
	private static String TAG = "MyFTPClient";
	FTPClient client;
	/**
	 * Client-side mirror of the server working directory; it starts empty until changeDir sets it,
	 * and it is what the services receive as the remote directory.
	 */
	private String currentPath="";
	private ErrorListener errorListener;
	
	private String host, username, password;
	private int port;
	

	/**
	 * 上一层目录
	 * @param serverPath
	 * @return
	 */
	private String parentPath(String serverPath)
	{
		// Cuts at the last slash, so the input must contain one: "/a/b" gives "/a", and "/a" gives
		// an empty string, which the next check turns into the root "/".
		String	parentPath = serverPath.substring(0, serverPath.lastIndexOf("/"));
		if (serverPath.substring(0, serverPath.lastIndexOf("/")).equals("")) {
			parentPath = "/";
		}
		return parentPath;
	}
	
	/**
	 * 获取当前路径下的所有文件和目录列表
	 * @return
	 */
	private List<FileItem> listCurrentFiles(){
		// Stays null when the listing throws, so the caller gets null rather than an empty list
		// after the listener has been told.
		FTPFile[] ftpFiles=null;
		try {
			ftpFiles = client.listFiles();
		} catch (IOException e) {
			e.printStackTrace();
			if (errorListener!=null) {
				errorListener.onError(e, "listFiles failed.");
			}
		}
		if (ftpFiles==null) {
			return null;
		}
		List<FileItem> items=new ArrayList<FileItem>(ftpFiles.length);
		for (FTPFile file : ftpFiles) {
			String fileName=file.getName();
			FileItem item=new FileItem();
			items.add(item);
			item.setName(fileName);
			if (file.isDirectory()) {
				// Directory entries get a path of "/" plus the raw name, while files below get
				// their name re-decoded from the FTP encoding into the local one.
				item.setPath("/"+fileName);
				item.setDirectory(true);
			}else{
				try {
					// Reads the name's bytes in FtpConfig.ftpEncoding and decodes them as
					// FtpConfig.localEncoding; if either encoding is unsupported, the path is left
					// unset.
					String displayName=new String(fileName.getBytes(FtpConfig.ftpEncoding), FtpConfig.localEncoding);
					item.setPath(displayName);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				item.setDirectory(false);
				item.setSize(file.getSize());
			}
			// A missing or unparsable timestamp is caught here, so one bad entry leaves only its
			// date empty and the rest of the listing continues.
			try {
				Date date=new Date(file.getTimestamp().getTimeInMillis());
				String dateStr = DateFormatter.formatDate(date);
				item.setDate(dateStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 *切换目录
	 * @param goNextPath  下一级目录
	 * @param goBack   是否返回上一级目录
	 */
	public List<FileItem> changeDir(String goNextPath, boolean goBack) {
		LogUtil.debug(TAG, "change goNextPath=" + goNextPath);
		boolean changeFlag = false;
		// Saved so currentPath can be rolled back. currentPath is changed before the server call
		// so the log lines show the target, and it is restored whenever changeFlag stays false,
		// including when the call throws.
		String oldPath=currentPath;
		String opText="";
		try {
			if (goBack) {
				opText="go back："; // 返回上一级文件夹
				// The parent is computed locally while the server is told to go up on its own, so
				// the two stay in step only while currentPath matches the server's directory.
				this.currentPath=parentPath(currentPath);
				LogUtil.debug(TAG, "go back："+"currentPath=="+getDisplayPath());
				changeFlag = client.changeToParentDirectory();
			} else {
				opText="go next："; // 进入child文件夹
				// goNextPath becomes currentPath as is and is sent whole to
				// changeWorkingDirectory, so the caller passes the full target path, not just a
				// child name.
				this.currentPath=goNextPath;
				
				LogUtil.debug(TAG, "go next："+"currentPath=="+getDisplayPath());
				changeFlag = client.changeWorkingDirectory(currentPath);
			}
		} catch (IOException e) {
			if (errorListener!=null) {
				errorListener.onError(e, "changeWorkingDir failed.");
			}
		}
		LogUtil.debug(TAG, opText + "change dir goNextPath " + goNextPath + ",changeFlag=" + changeFlag);
		// null means the move failed; on success the new directory is listed, and that listing can
		// itself return null if it fails.
		if (!changeFlag) {
			currentPath=oldPath;
			return null;
		}else{
			LogUtil.debug(TAG, "currentPath=="+getDisplayPath());
			return listCurrentFiles();
		}
	}

	/**
	 * 删除远程文件或空目录
	 * @param remoteFile
	 * @param isDirectory
	 * @return
	 */
	public boolean deleteRemote(String remoteFile, boolean isDirectory) {
		LogUtil.debug(TAG, "deleteFile(String remoteFileName,boolean isDirectory) is called!");
		// At the root the name is sent unjoined, relying on the working directory; elsewhere it is
		// joined with File.separator, giving "/pub/a.txt" for currentPath "/pub" and "a.txt".
		if (!currentPath.equals("/")) {
			remoteFile = currentPath + File.separator + remoteFile;
		}
		LogUtil.debug(TAG, "remoteFile=" + remoteFile);
		boolean flag = false;
		try {
			if (isDirectory) {
				flag = client.removeDirectory(remoteFile);
			} else {
				flag = client.deleteFile(remoteFile);
			}
		} catch (IOException e) {
			LogUtil.debug(TAG, "IOException");
			String message="删除文件失败";
			if (isDirectory) {
				message="删除文件夹失败，请检查是否包含子文件！";
			}
			if (errorListener!=null) {
				errorListener.onError(e, message);
			}
		}
		// Returns false both when the server refuses the delete and when an IOException occurred;
		// only the latter reaches the listener.
		return flag;
	}

	/**
	 * 启动下载服务
	 * 
	 */
	public void startDownload(Activity activity, FileItem remoteFile, String downLoadPath) {
		// The service gets its own connection details instead of this client, so the download can
		// run apart from the browsing session.
		Intent ftpService = new Intent(activity, FtpDownloader.class);

		// ftp服务器地址
		ftpService.putExtra("host", host);
		// The port travels as a String extra, matching the way FtpUploader reads it back and
		// parses it.
		ftpService.putExtra("port", String.valueOf(port));
		// 登录用户名
		ftpService.putExtra("username", username);
		// 登录密码
		ftpService.putExtra("password", password);
		// 远程文件所在路径
		ftpService.putExtra("filePath", this.currentPath);
		// 存放本地路径
		ftpService.putExtra("downLoadPath", downLoadPath);
		// 需要下载的文件
		ftpService.putExtra("remoteFile", remoteFile);

		activity.startService(ftpService);
	}

	/**
	 * 连接到服务器
	 * 
	 */
	public boolean connect(String host, String username, String password, int port) {
		LogUtil.debug(TAG, "host=" + host + ",username=" + username + ",port=" + port);
		// Stored before connecting, so the start methods later reuse whatever was last passed here
		// even if this attempt fails.
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;

		try {
			// 建立连接后检查服务器的应答代码，非正常应答则断开
			client = new FTPClient();
			// commons-net fixes the encoding of the commands at connect, so the UTF-8 that OPTS UTF8 ON
			// switches to below is set here
			client.setControlEncoding("UTF-8");
			client.connect(host, port);
			int result = client.getReplyCode();
			// On any non-positive greeting the socket is closed and false is returned; login,
			// UTF-8 negotiation and transfer settings run only on acceptance.
			if (FTPReply.isPositiveCompletion(result)) { // 服务器接受连接
				// 测试登录 　
				boolean loginOk = client.login(username, password);
				
				//如果支持UTF8编码，则设置用UTF8编码
				int reply = client.sendCommand("OPTS UTF8", "ON");
		        if (FTPReply.isPositiveCompletion(reply)) {
		        	// Writes the shared static setting, so the name conversions here and in
		        	// FtpUploader switch to UTF-8 for the rest of the process.
		        	FtpConfig.ftpEncoding = "UTF-8";
		        }
				
		        //设置编码
				client.setControlEncoding(FtpConfig.ftpEncoding);
				
				// 设置传输类型为二进制文件，并开启被动模式
				client.setFileType(FTP.BINARY_FILE_TYPE);
				client.enterLocalPassiveMode();
				
				// Returns the login result only after the settings are applied; a failed login
				// still leaves the client connected.
				return loginOk;
			} else // 判断为服务器应答代码 be refused.
			{
				client.disconnect();
                Log.e(TAG, "FTP server refused connection.");
			}
		} catch (IOException e) {
			LogUtil.debug(TAG, "Error: could not connect to host " + host);
			LogUtil.error(TAG, "Error: could not connect to host " + host + ",e."+e.toString());
			
		}

		return false;
	}

	/**
	 * 从ftp服务器断开 并释放资源
	 * 
	 */
	public boolean disconnect(boolean closeFlag) {
		// Having nothing to close counts as success; after a successful disconnect the client is
		// cleared so isConnected reports false.
		if (client == null) {
			return true;
		}
		try {
			client.disconnect();
			client = null;
			return true;
		} catch (Exception ex) {
			LogUtil.error(TAG, "Error occurred while disconnecting from ftp server.");
			return false;
		}

	}

	/**
	 * 上传文件
	 * 
	 */
	public void startUpload(Activity activity, String localFile, String uploadPath) {
		Intent ftpService = new Intent(activity, FtpUploader.class);

		// ftp服务器地址
		ftpService.putExtra("host", this.host);
		// The uploader receives currentPath as filePath and changes into it before storing the
		// file under its local name.
		ftpService.putExtra("port", String.valueOf(this.port));
		// 登录用户名
		ftpService.putExtra("username", this.username);
		// 登录密码
		ftpService.putExtra("password", this.password);
		// 远程文件所在路径
		ftpService.putExtra("filePath", this.currentPath);
		// 需要上传的文件路径
		ftpService.putExtra("uploadFile", localFile);

		// 启动上传service
		activity.startService(ftpService);
	}

	public interface ErrorListener {
		void onError(Exception e, String message);
	}

	public String getCurrentPath() {
		return this.currentPath;
	}

	public String getDisplayPath(){
		// Converts in the opposite direction to resolvePath: bytes in localEncoding are read back
		// as ftpEncoding.
		return decodeName(this.currentPath);
	}

	/**
	 * 获取下载文件绝对路径
	 * @param fileName
	 * @return
	 */
	public String resolvePath(String fileName) {
		try{
			fileName = new String(fileName.getBytes(FtpConfig.ftpEncoding),FtpConfig.localEncoding);
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// The root is special-cased so the result is "/a.txt", not "//a.txt"; elsewhere "/pub" and
		// "a.txt" give "/pub/a.txt".
		return currentPath.equals("/") ? "/" + fileName : currentPath + "/" + fileName;
	}

	/**
	 * 解码
	 * @param name
	 * @return
	 */
	public String decodeName(String name) {
		String displayPath = name;
		try {
			// If either encoding name is unsupported, the input is returned unchanged.
			displayPath = new String(name.getBytes(FtpConfig.localEncoding),FtpConfig.ftpEncoding);
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return displayPath;
	}

	/**
	 * Returns false when no client has been created or after disconnect has cleared it.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		if (client != null) {
			isConnected = client.isConnected();
		}
		return isConnected;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

}
