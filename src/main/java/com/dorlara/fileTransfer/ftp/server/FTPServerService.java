/*
 * Runs an Apache FtpServer on the device's Wi-Fi address and reports its state to a bound client
 * as JSON strings sent through Messengers. The client binds, gets the binder of messenger, and
 * then sends MSG_FROM_CLIENT_MESSENGER so that its replyTo is stored. Start and stop commands then
 * reach IncomingHandler and run on new threads. startServer rewrites users.properties, resolves
 * the IP and calls startFtpServer, which builds the server from that file. stopFtpServer is shared
 * by the stop command, the Wi-Fi disabling broadcast and onDestroy. The state they share is
 * ftpServer (non-null while running), notification and hostIp.
 */
package com.dorlara.fileTransfer.ftp.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.dorlara.fileTransfer.bean.FTPServiceMsg;
import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.json.JSONException;

import ftp.FtpConfigBuilder;
import ftp.FtpNotifier;
import ftp.FtpSettings;

import app.device.NetUtils;
import device.NetworkUtil;
import app.device.UnicodeEscaper;
import app.log.LogUtil;

public class FTPServerService extends Service {
	private static String TAG = "FTPServerService";

	/**
	 * Static, so its value outlives a single service instance. It is null when Wi-Fi was not
	 * connected at the last start, and stopFtpServer reports whatever value is left here.
	 */
	private static String hostIp = "";
	/**
	 * Stays null until the client sends MSG_FROM_CLIENT_MESSENGER, and any sendMessage before that
	 * reaches no one.
	 */
	private Messenger clientMessenger;// 客户端传过来的信使对象

	/**
	 * Non-null means the server is running, and startServer uses this to choose between starting
	 * the server and replying that it is already running.
	 */
	private FtpServer ftpServer = null;
	private FtpNotifier notification;
	// 初始化服务路径
	private String ftpDir = "/mnt/sdcard/ftp";
	/**
	 * Both paths are computed at construction and then replaced in onCreate by initFtpDir with a
	 * folder under the app's files directory.
	 */
	private String usersFile = ftpDir + "/users.properties";
	// 初始化FTP配置
	private FtpConfigBuilder userConfig = new FtpConfigBuilder(this);
	// FTP服务状态通知栏id
	private int notificationId = 86;
	// 网络广播接收服务
	private IntentFilter wifiFilter = new IntentFilter();
	/**
	 * IncomingHandler is created without an explicit Looper, so messages are handled on the looper
	 * of the thread that constructs the service.
	 */
	final Messenger messenger = new Messenger(new IncomingHandler());

	/**
	 * 处理客户端发给服务端的消息
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 接收发送给服务端的消息
			case R.id.COMMAND_FTP_SERVER_SERVICE_RECEIVE:
				Bundle bundle = msg.getData();
				final String commandInfos = bundle.getString("commandInfos");
				LogUtil.debug(TAG, commandInfos);
				// Any command string other than the two below is ignored.
				if (commandInfos.equals("command_stop_server")) {
					// Start and stop run on new threads so the handler's thread does not wait on
					// server I/O. Both are synchronized, so two commands sent close together run
					// one after the other.
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopFtpServer();
						}
					}).start();
				} else if (commandInfos.equals("command_start_server")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							startServer();
						}
					}).start();
				}
				break;

			case R.id.MSG_FROM_CLIENT_MESSENGER:
				LogUtil.debug(TAG, "得到客户端的信使对象");
				// Replaces any earlier client, so only the most recently registered client
				// receives status messages. The acknowledgement below is the first message it
				// gets.
				clientMessenger = msg.replyTo;
				FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
				ftpServiceMsg.setStatusFlag("service_bind_succ");
				try {
					FTPServerService.this.sendMessage(ftpServiceMsg.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}
	}

	/**********************************************************************************************
	 * 覆写服务生命周期要用到的方法
	 * ********************************************************************************************/

	@Override
	public void onCreate() {
		LogUtil.info(TAG, "onCreate() is called!");
		super.onCreate();

		// Must run before any start command so that writeUsersFile and startFtpServer use the same
		// users.properties path.
		initFtpDir();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, wifiFilter);
	};

	@Override
	public void onDestroy() {
		LogUtil.info(TAG, "onDestroy() is called!");
		// Unregistering first means no Wi-Fi broadcast can call stopFtpServer while the service
		// is being torn down.
		unregisterReceiver(wifiReceiver);
		stopFtpServer();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.info(TAG, "onUnbind(Intent intent) is called!");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.info(TAG, "onRebind(Intent intent) is called!");
		super.onRebind(intent);
	}

	/**********************************************************************************************
	 * private method
	 * ********************************************************************************************/

	private void writeUsersFile() {
		File dirFile = new File(ftpDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		// The file is regenerated from userConfig on every start, so changed credentials take
		// effect on the next start. Write failures are only printed, and the server may then read
		// an old or missing file.
		String userPropsString = userConfig.buildConfig();

		File userPropsFile = new File(ftpDir + "/users.properties");
		if (userPropsFile.exists()) {
			userPropsFile.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(userPropsFile);
			OutputStreamWriter fout = new OutputStreamWriter(fos);
			try {
				// The properties text is passed through UnicodeEscaper.escape before it is written,
				// using the platform default charset.
				fout.write(UnicodeEscaper.escape(userPropsString));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private void initFtpDir() {
		// The folder lives in app-private storage and is created with any missing parent folders.
		File root = new File(getFilesDir() + File.separator + "ftp");

		if (!root.exists()) {
			root.mkdirs();
		}
		ftpDir = root.getAbsolutePath();
		usersFile = ftpDir + "/users.properties";
		LogUtil.debug(TAG, "dirname==" + ftpDir + ",filename==" + usersFile);
	}

	/**
	 * 启动ftpServer
	 * 
	 * @param ip
	 *            监听地址
	 * @throws FtpException
	 */
	private void startFtpServer(String ip) throws FtpException {
		LogUtil.debug("devuser", "hostip=" + ip + ":PORT=" + FtpSettings.getPort(this));
		FtpServerFactory serverFactory = new FtpServerFactory();

		// 设置默认用户
		PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
		// Reads the users.properties that writeUsersFile has just written.
		userFactory.setFile(new File(this.usersFile));
		serverFactory.setUserManager(userFactory.createUserManager());

		// 设置监听
		ListenerFactory factory = new ListenerFactory();
		factory.setPort(FtpSettings.getPort(this));
		// The listener is bound only to the given Wi-Fi address, on the port from FtpSettings.
		factory.setServerAddress(ip);
		serverFactory.addListener("default", factory.createListener());

		// 启动服务
		ftpServer = serverFactory.createServer();
		try {
			ftpServer.start();
			// The notification is created only once per run. stopFtpServer cancels it and clears
			// the field, so the next start shows it again.
			if (notification == null) {
				notification = new FtpNotifier(this);
				notification.showActivityNotification("filename", getResources().getString(R.string.ftpServerIsRunning), getResources().getString(R.string.ftpLocation) + " ftp://" + ip + ":" + FtpSettings.getPort(this), notificationId, FtpServerActivity.class);
			}

			FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
			ftpServiceMsg.setStatusFlag("msg_server_start_succ");
			ftpServiceMsg.setHostIp(ip);
			ftpServiceMsg.setPort("" + FtpSettings.getPort(this));
			
			try {
				sendMessage(ftpServiceMsg.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			LogUtil.exception(TAG, e);
			// Resetting to null after a failed start lets the next start command try again instead
			// of reporting msg_server_running.
			ftpServer = null;
			
			FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
			ftpServiceMsg.setStatusFlag("msg_server_start_failed");
			try {
				sendMessage(ftpServiceMsg.toJson().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 启动服务
	 */
	private synchronized void startServer() {
		// 创建配置文件到.../ftp/users.properties
		writeUsersFile();
		// 获取本机ip
		if (NetworkUtil.isWifiConnected(getBaseContext())) {
			hostIp = NetUtils.getLocalIpAddress();
			LogUtil.debug(TAG, "hostip==" + hostIp);
		} else {
			hostIp = null;
		}

		// hostIp is null when getLocalIp returned null or when Wi-Fi is not connected.
		if (hostIp == null) {
			FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
			ftpServiceMsg.setStatusFlag("msg_get_ip_fail");
			try {
				sendMessage(ftpServiceMsg.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		// 创建FTPserver
		if (ftpServer == null) {
			try {
				// An FtpException thrown while building the user manager or the listener, which
				// happens outside startFtpServer's own try, is only logged, and the client gets no
				// status message.
				startFtpServer(hostIp);
			} catch (FtpException e) {
				LogUtil.exception(TAG, e);
				e.printStackTrace();
			}
		}else{
			FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
			ftpServiceMsg.setStatusFlag("msg_server_running");
			ftpServiceMsg.setHostIp(hostIp);
			ftpServiceMsg.setPort(""+FtpSettings.getPort(this));
			
			try {
				sendMessage(ftpServiceMsg.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止服务
	 */
	private synchronized void stopFtpServer() {
		LogUtil.debug(TAG, "stopFtpServer() is called!");

		FTPServiceMsg ftpServiceMsg = new FTPServiceMsg();
		// Host and port are filled in for both the succ and stopped outcomes. After a start
		// without Wi-Fi, the host is null.
		ftpServiceMsg.setHostIp(hostIp);
		ftpServiceMsg.setPort(""+FtpSettings.getPort(this));
		
		// The notification is cancelled whether or not a server is running.
		if (notification != null) {
			notification.getNotificationManager().cancel(notificationId);
			notification = null;
		}
		if (ftpServer != null) {
			ftpServer.stop();
			ftpServer = null;
			
			ftpServiceMsg.setStatusFlag("msg_server_stop_succ");
		}else{
			// Reached, for example, when Wi-Fi starts disabling while no server is running, or
			// when onDestroy follows an earlier stop.
			ftpServiceMsg.setStatusFlag("msg_server_stopped");
		}
		
		try {
			sendMessage(ftpServiceMsg.toJson().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * WiFi 状态广播接收服务
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 获得当前广播的名字
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// 获取WiFi状态，WiFi正在关闭时停止服务
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

				Log.d(TAG, "wifiState==" + wifiState);
				// Only the disabling state stops the server. DISABLED, ENABLING, ENABLED and a
				// missing extra (read as WIFI_STATE_UNKNOWN) are ignored, and no state here
				// restarts it.
				if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
					stopFtpServer();
				}
			}

		}
	};

	/**
	 * 向客户端发送消息，客户端信使未设置时发送失败
	 * 
	 * @param msg
	 *            消息JSON字符串
	 */
	public void sendMessage(String msg) {
		LogUtil.debug(TAG, "msg==" + msg);
		try {
			// Every status reply uses the same what code and carries the JSON under the key
			// messageServiceSend.
			Message messageSend = Message.obtain(null, R.id.MESSAGE_FTP_SERVER_SERVICE_SEND);
			Bundle bundle = new Bundle();

			bundle.putString("messageServiceSend", msg);
			messageSend.setData(bundle);
			// With no client messenger yet, or a client whose process has died, the exception is
			// caught and printed and the message is dropped.
			clientMessenger.send(messageSend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.info(TAG, "onBind(Intent intent) is called!");
		// Clients talk to the service only through this Messenger's binder.
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.info(TAG, "onStartCommand(Intent intent, int flags, int startId) is called!");
		// Keeps the default start behaviour; the FTP server is controlled through bound messages,
		// not start intents.
		return super.onStartCommand(intent, flags, startId);
	}
}
