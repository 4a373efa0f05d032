/*
 * Downloads a single remote file for each intent it receives, on the IntentService worker thread.
 * onHandleIntent reads the server settings, remote directory, file and local folder from the
 * extras, then shows a notification. downloadFromDirectory opens a fresh FTPClient connection,
 * changes to the remote directory, and has downloadFile copy the file into the local folder. It
 * then disconnects, and the notification is updated with the result. Files whose names resolve
 * outside the local folder are refused.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.dorlara.filemanager.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import ftp.FtpNotifier;

import app.log.LogUtil;

import model.FileItem;
import model.FtpConfig;

/**
 * 实现通过ftp下载指定的文件
 */
public class FtpDownloader extends IntentService {
    private static String TAG = "FtpDownloader";
    private FTPClient ftpClient;
    private FtpNotifier notifier;
    /**
     * Overwritten from each intent's extras before downloadFromDirectory reads them.
     */
    private String host, username, password;
    private int port;
    /**
     * Every call site checks it for null before use.
     */
    private DownloadListener listener;

    public FtpDownloader() {
        super("FtpDownloader");
    }


    /**
     * 下载文件
     *
     * @param remoteFile
     * @param localDir
     * @return
     */
    private boolean downloadFile(FileItem remoteFile, String localDir) {
        LogUtil.debug(TAG, "downloadFile is called!");

        boolean success = false;
        // The local name comes from getDisplayName, while the remote file is fetched by getName in
        // the current working directory.
        File file = new File(localDir, remoteFile.getDisplayName());
        OutputStream outputStream = null;
        //1.创建本地文件的输出流
        try {
            // The target's canonical path must lie under localDir, so a display name such as
            // "../x" is refused before any file is created.
            if (!isInsideDirectory(new File(localDir, "."), file)) {
                LogUtil.error(TAG, "File name resolves outside the download directory: " + remoteFile.getDisplayName());
                if (listener != null) {
                    listener.onDownloadFailed();
                }
                return false;
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            //2.下载远程文件
            success = ftpClient.retrieveFile(remoteFile.getName(), outputStream);
            //3.关闭流
            outputStream.close();
            if (listener != null) {
                listener.onDownloadSuccess();
            }
        } catch (IOException e) {
            LogUtil.exception(TAG, e);
            if (listener != null) {
                listener.onDownloadFailed();
            }
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return success;
    }

    /**
     * Adds a trailing separator to the base so that "/sdcard/dl" does not match "/sdcard/dl2/f";
     * "/sdcard/dl/f" starts with "/sdcard/dl/" and passes. Canonical paths resolve "." and "..".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 连接并登录FTP服务器
     *
     * @param aHost
     * @param aUsername
     * @param aPassword
     * @param aPort
     * @return
     */
    private boolean connectToServer(String aHost, String aUsername, String aPassword, int aPort) {
        LogUtil.debug(TAG, "host=" + aHost + ",username=" + aUsername + ",port=" + aPort);
        try {
            //1.创建ftpClient对象
            ftpClient = new FTPClient();
            // commons-net fixes the encoding of the commands at connect, so the UTF-8 that OPTS UTF8 ON
            // switches to below is set here
            ftpClient.setControlEncoding("UTF-8");
            //2.连接到服务器
            ftpClient.connect(aHost, aPort);
            //3.判断响应码
            int reply = ftpClient.getReplyCode();
            // A non-2xx greeting counts as a refusal, and the socket is closed before returning.
            if (!FTPReply.isPositiveCompletion(reply)) {
                //disconnects the socket connection.
                ftpClient.disconnect();
                LogUtil.error(TAG, "FTP server refused connection.");
                return false;
            }
            //4.登入
            boolean loginSucc = ftpClient.login(aUsername, aPassword);

            // 设置使用UTF-8编码来处理服务器上的文件名称
            if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
                // FtpConfig.encoding is static, so once a server accepts UTF8 the value stays
                // UTF-8 for later connections too.
                FtpConfig.encoding = "UTF-8";
            }

            // Commands keep the encoding set before connect; this one applies to listings read later.
            ftpClient.setControlEncoding(FtpConfig.encoding);

            //5.二进制形式下载文件
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            // 设置被动模式
            ftpClient.enterLocalPassiveMode();

            // Login can fail while connect succeeded; the socket is then closed and the caller
            // gets false.
            if (!loginSucc) {
                ftpClient.disconnect();
            }
            return loginSucc;

        } catch (IOException e) {
            LogUtil.debug(TAG, "Error: could not connect to host " + aHost);
            LogUtil.error(TAG, "Error: could not connect to host " + aHost + ",e." + e.toString());
        }

        return false;

    }

    /**
     * 断开服务器连接
     *
     * @return
     */
    private boolean disconnectFromServer() {
        try {
            ftpClient.disconnect();
            ftpClient = null;
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "Error occurred while disconnecting from ftp server.");
            LogUtil.exception(TAG, e);
        }
        return false;
    }

    /**
     * 从远程目录下载文件
     *
     * @param remoteDir
     * @param remoteFile
     * @param localDir
     * @param callback
     * @return
     */
    private boolean downloadFromDirectory(String remoteDir, FileItem remoteFile, String localDir, DownloadListener callback) {
        //1.连接服务器
        if (connectToServer(host, username, password, port)) {
            LogUtil.debug(TAG, "连接建立成功");
            //2.转换下载工作目录
            try {
                if (ftpClient.changeWorkingDirectory(remoteDir)) {
                    LogUtil.debug(TAG, "路径切换成功成功");
                    //3.下载文件
                    boolean downloaded = this.downloadFile(remoteFile, localDir);
                    //4.断开服务器
                    this.disconnectFromServer();
                    return downloaded;
                } else {
                    this.disconnectFromServer();
                    if (callback != null) {
                        callback.onDownloadFailed();
                    }
                }

            } catch (IOException e) {
                LogUtil.exception(TAG, e);
                e.printStackTrace();
                this.disconnectFromServer();
                if (callback != null) {
                    callback.onDownloadFailed();
                }
            }
        }else{
            if (callback != null) {
                callback.onDownloadFailed();
            }
        }

        return false;

    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        host = intent.getExtras().getString("host");
        String portString = intent.getExtras().getString("port");
        username = intent.getExtras().getString("username");
        password = intent.getExtras().getString("password");
        port = Integer.valueOf(portString);


        String remoteDir = intent.getExtras().getString("filePath");
        FileItem remoteFile = (FileItem) intent.getExtras().getSerializable("remoteFile");
        String localDir = intent.getExtras().getString("downLoadPath");
        // Derived from the current time and cast to int, so the ID normally differs between
        // intents and each download gets its own notification.
        final int notifyID = (int) System.currentTimeMillis();

        // notifier is reset to null at the end of each intent, so a new notification is created
        // for every download.
        if (notifier == null) {
            notifier = new FtpNotifier(this);
            notifier.showActivityNotification("filename", getResources().getString(R.string.ftpDownloadNotiTitle), getResources().getString(R.string.ftpDownloading) + " " + remoteFile.getDisplayName(), notifyID, FTPClientActivity.class);
        }

        // The callback is null, so only the returned status decides the final notification text.
        boolean status = downloadFromDirectory(remoteDir, remoteFile,localDir, null);

        String multiInfo = "";
        if (status) {
            LogUtil.debug(TAG, "service 下载成功");
            multiInfo = getResources().getString(R.string.ftpDownloadSucc);
        } else {
            LogUtil.debug(TAG, "service 下载失败");
            multiInfo = getResources().getString(R.string.ftpDownloadFail);
        }

        final String message = multiInfo + " " + remoteFile.getDisplayName();
        // 通知完成的状态  message
        final String sourceFileName = localDir + "/" + remoteFile.getDisplayName();
        if (notifier != null) {
            notifier.updateNotification(notifyID, sourceFileName,
                    Environment.getExternalStorageDirectory().getAbsolutePath(), message);
            notifier = null;
        }
    }

    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadFailed();
    }
}
