/*
 * Shows the FTP server screen: a list of connection settings (port, home directory and, unless
 * anonymous, username and password), a start/stop button, a status line and a QR code holding the
 * login details. The activity reaches the server service only through an
 * FtpServerServiceController, which is created anew in each onResume and dropped in onPause while
 * the service runs. Status messages come back as JSON strings to serviceCallback, and only the
 * resulting view updates run on the UI thread. Editing a setting saves it through FtpSettings,
 * rewrites the matching list row by index and stops the server.
 */
package com.dorlara.fileTransfer.ftp.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dorlara.common.CustomActivity;
import com.dorlara.fileTransfer.bean.FTPServiceMsg;
import com.dorlara.fileTransfer.ftp.client.FTPClientActivity;
import com.dorlara.fileTransfer.ftp.server.ServiceConnectionBase.MessageCallback;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileSelectDialog;

import app.ui.TitledActivityDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.Result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;

import qrscan.QrScanner;

import qrencode.QrCodeEncoder;

import app.device.BitmapUtils;
import app.device.DensityUtils;
import device.NetworkUtils;
import device.RandomUtil;
import app.device.SettingsUtil;

import app.log.LogUtil;

import ftp.FtpSettings;

import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

/**
 * FTP server UI
 */
public class FtpServerActivity extends CustomActivity implements OnItemClickListener,
	OnCheckedChangeListener, OnLongClickListener {

	private RadioGroup connTypeGroup;
	private ImageView qrCodeView;
	private TextView startStopButton;
	private TextView statusView;
	private ListView infoListView; // 用于显示FTP服务信息
	/**
	 * Row order is fixed: 0 port, 1 home dir, 2 username, 3 password. Rows 2 and 3 exist only in
	 * non-anonymous mode, and onItemClick, the dialogs and the radio handler all index into the
	 * list by these positions.
	 */
	private List<String> infoList; // 存放FTP服务的连接信息
	private ArrayAdapter<String> infoAdapter;

	private FtpServerServiceController serviceController;
	/**
	 * The controller calls this with a JSON string, and parsing runs on the calling thread. A
	 * string that fails to parse is logged and dropped, and a flag matching no branch changes
	 * nothing.
	 */
	private MessageCallback serviceCallback = new MessageCallback(){

		@Override
		public void onMessage(String infos) {
			LogUtil.debug("FtpServerActivity", "infos=" + infos);
			try {
				JSONObject msgJson = new JSONObject(infos);
				final FTPServiceMsg msg = new FTPServiceMsg(msgJson);
				final String statusFlag = msg.getStatusFlag();

				FtpServerActivity.this.runOnUiThread(new Runnable() {
					@SuppressLint("SetTextI18n")
					@Override
					public void run() {

						// 绑定成功后，发送启动FTP服务器的命令
						if (statusFlag.equals("service_bind_succ")) {
							// serviceController may already be null after onPause, so the start
							// command is sent only while a controller exists.
							if(serviceController != null){
								serviceController.sendCommand(
										"commandInfos",
										"command_start_server");
							}
						} else if (statusFlag
								.equals("msg_get_ip_fail")) {
							showToastLong(getResources().getString(
									R.string.ftpServerNoWifi));
						} else if (statusFlag
								.equals("msg_server_start_succ")) {
							statusView.setText(getResources().getString(
									R.string.ftpServerStatus)
									+ getResources().getString(
											R.string.ftpServerRunning)
									+ "ftp://" + msg.getHostIp() + ":"
									+ msg.getPort());

							startStopButton.setText(getResources().getString(
									R.string.stopFtpServer));

							// 创建二维码信息，供FTP
							// Client端扫描登陆
							qrCodeView.setImageBitmap(createQrCodeBitmap(msg.getHostIp(), msg.getPort()));
							// The QR code is shown only while the server runs; the stop branches
							// hide it again.
							qrCodeView.setVisibility(View.VISIBLE);
						} else if (statusFlag
								.equals("msg_server_start_failed")) {
							LogUtil.debug("FtpServerActivity",
									"start failed,do nothing...");
						} else if (statusFlag
								.equals("msg_server_running")) {
							// Handled exactly like msg_server_start_succ.
							statusView.setText(getResources().getString(
									R.string.ftpServerStatus)
									+ getResources().getString(
											R.string.ftpServerRunning)
									+ "ftp://" + msg.getHostIp() + ":"
									+ msg.getPort());
							startStopButton.setText(getResources().getString(
									R.string.stopFtpServer));

							// 创建二维码信息，供FTP
							// Client端扫描登陆
							qrCodeView.setImageBitmap(createQrCodeBitmap(
									msg.getHostIp(), msg.getPort()));
							qrCodeView.setVisibility(View.VISIBLE);
						} else if (statusFlag
								.equals("msg_server_stop_succ")) {
							// Both stop flags reset the status text, put back the start label
							// (which the button's click handler compares against) and hide the QR
							// code.
							statusView
									.setText(getResources().getString(
											R.string.ftpServerStatus)
											+ getResources()
													.getString(
															R.string.ftpServerNotRunning));
							startStopButton.setText(getResources().getString(
									R.string.startFtpServer));
							qrCodeView.setVisibility(View.GONE);
						}else if (statusFlag.equals("msg_server_stopped")) {
							statusView
									.setText(getResources().getString(
											R.string.ftpServerStatus)
											+ getResources()
													.getString(
															R.string.ftpServerNotRunning));
							startStopButton.setText(getResources().getString(
									R.string.startFtpServer));
							qrCodeView.setVisibility(View.GONE);
						}


					}
				});
			} catch (JSONException e) {
				LogUtil.exception("FtpServerActivity", e);
			}
		}

	};


	/**
	 * 长按二维码，解析二维码
     */
	private void decodeQrCode(ImageView qrCodeView){
		// The cache bitmap is copied before caching is turned off, because disabling the drawing
		// cache releases that bitmap. A null cache gives a null snapshot, which is still passed to
		// the decoder.
		qrCodeView.setDrawingCacheEnabled(true);
		Bitmap cache = qrCodeView.getDrawingCache();
		final Bitmap snapshot = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
		qrCodeView.setDrawingCacheEnabled(false);
		final OnScannerCompletionListener listener = new OnScannerCompletionListener() {
			@Override
			public void OnScannerCompletion(Result result, ParsedResult parsedResult, Bitmap barcode) {
				if (result == null) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							showToastShort(getString(R.string.no_qrcode));
						}
					});
				} else {
					ParsedResultType type = parsedResult.getType();
					LogUtil.info("FtpServerActivity","ParsedResultType: " + type);
					switch (type) {
					case URI:{
						URIParsedResult uriResult = (URIParsedResult) parsedResult;
						final String uri = uriResult.getURI();
						LogUtil.info("FtpServerActivity","uri: " + uri);

						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								openFtpClient(uri);
							}
						});
						break;
					}
					}
				}
				
			}
		};
		// Decoding runs on a new background thread, so the UI thread is not blocked.
		new Thread(new Runnable(){
			@Override
			public void run() {
				QrScanner.decodeBitmap(snapshot, listener);
			}
		}).start();
	}
	
	/**
	 * Rebuilds and stores infoList from FtpSettings, with the port row and the home dir row first.
	 * Username and password rows are added only when not anonymous, giving 2 or 4 rows.
	 */
	private List<String> buildInfoList() { // 生成FTP服务的连接信息
		infoList = new ArrayList<>();
		infoList.add(getResources().getString(R.string.portTitle)
				+ FtpSettings.getPort(this));
		infoList.add(getResources().getString(R.string.homeDirTitle)
				+ FtpSettings.getHomeDir(this));
		if (!FtpSettings.isAnonymous(this)) {
			String username = FtpSettings.getUsername(this);
			String password = FtpSettings.getPassword(this);
			infoList.add(getResources().getString(R.string.usernameTitle)
					+ username);
			infoList.add(getResources().getString(R.string.passwordTitle)
					+ password);
		}

		return infoList;
	}

	private Bitmap createQrCodeBitmap(String hostIp, String hostPort) {
		boolean isAnonymous = FtpSettings.isAnonymous(this);
		JSONObject json = new JSONObject();
		try {
			json.put("ip", hostIp);
			json.put("port", hostPort);
			json.put("isAnonymous", isAnonymous);
			if (!isAnonymous) {
				json.put("username", FtpSettings.getUsername(this));
				json.put("password", FtpSettings.getPassword(this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = "ftp://";
		content += json.toString();
		int qrcodeSize = DensityUtils.dpToPx(this, 180.0F);
		int logoSize = DensityUtils.dpToPx(this, 35.0F);
		Bitmap logo = BitmapUtils.drawableToBitmap(FtpServerActivity.this.getDrawable(R.drawable.ic_launcher),
				logoSize, logoSize);
		return new QrCodeEncoder.Builder(FtpServerActivity.this)
				.setColor(this.getResources().getColor(R.color.black))
				.setMargin(0)
				.setFormat(ParsedResultType.URI)
				.setContent(content)
				.setSize(qrcodeSize)
				.setLogo(logo, logoSize)
				.build()
				.createBitmap();
	}


	/**
	 * Splits a list row at its first colon into label and value, so "Port:2121" gives "Port" and
	 * "2121". The row must contain a colon.
	 */
	private String[] splitPair(String label) {
		int ch = label.indexOf(":");
		String labelText = label.substring(0, ch);
		String labelInfo = label.substring(ch + 1, label.length());
		return new String[] { labelText, labelInfo };
	}

	/**
	 * Passes the decoded text unchanged as the ftp_url extra to the client screen.
	 */
	private void openFtpClient(String ftpServerInfo) {
		Intent intent = new Intent(this, FTPClientActivity.class);
		intent.putExtra("ftp_url", ftpServerInfo);
		startActivity(intent);
	}

	/**
	 * Browsing starts at the external storage root. On a pick, the home dir is saved, row 1 is
	 * updated and a stop command goes to the bound service. That stops the server but, unlike
	 * stopFtpService, leaves the service bound.
	 */
	private void chooseHomeDir() { // 设置FTP服务的HomeDir
		FileSelectDialog dialog = new TitledActivityDialog(this,
				Environment.getExternalStorageDirectory().getPath());
		dialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSelected(String filePath) {
				FtpSettings.setHomeDir(getBaseContext(), filePath);
				infoList.set(1, getResources().getString(R.string.homeDirTitle)
						+ filePath);
				infoAdapter.notifyDataSetChanged();

				// 停止FTP服务器
				serviceController.sendCommand("commandInfos",
						"command_stop_server");
			}
		});
		dialog.show3();
	}

	/**
	 * Both fields are prefilled from rows 2 and 3 with their labels split off. Confirming rewrites
	 * those rows, saves both values and stops the service, while cancelling changes nothing.
	 */
	private void showLoginDialog(String usernameRow, String passwordRow) {
		final String[] usernameLabel = splitPair(usernameRow);
		TextView usernameTextView = new TextView(this);
		usernameTextView.setText(usernameLabel[0]);
		final EditText usernameEditText = new EditText(this);
		usernameEditText.setTextColor(Color.BLACK);
		usernameEditText.setText(usernameLabel[1]);

		final String[] passwordLabel = splitPair(passwordRow);
		TextView passwordTextView = new TextView(this);
		passwordTextView.setText(passwordLabel[0]);
		final EditText passwordEditText = new EditText(this);
		passwordEditText.setTextColor(Color.BLACK);
		passwordEditText.setText(passwordLabel[1]);
		AlertDialog.Builder usernameInputAlertDialog = null;

		// On API 21 and above the Material light alert theme is used; older devices get the
		// default dialog theme.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			usernameInputAlertDialog = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			usernameInputAlertDialog = new AlertDialog.Builder(this);
		}
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtils.dpToPx(this, 20.0F);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.addView(usernameTextView);
		linearLayout.addView(usernameEditText);
		linearLayout.addView(passwordTextView);
		linearLayout.addView(passwordEditText);
		usernameInputAlertDialog
				.setTitle(getResources().getString(R.string.ftpSetLoginInfo))
				.setView(linearLayout);
		usernameInputAlertDialog.setCancelable(false);
		usernameInputAlertDialog.setPositiveButton(
				getResources().getString(R.string.commit),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String username = usernameEditText.getText().toString();
						String password = passwordEditText.getText().toString();

						// When infoList is null, confirming saves nothing and leaves the service
						// alone.
						if (infoList != null) {
							infoList.set(
									2,
									getResources().getString(
											R.string.usernameTitle) + username);
							infoList.set(
									3,
									getResources().getString(
											R.string.passwordTitle) + password);
							infoAdapter.notifyDataSetChanged();

							FtpSettings.setUsername(getBaseContext(), username);
							FtpSettings.setPassword(getBaseContext(), password);

							if(serviceController != null)
								serviceController.stopFtpService();
						}
					}
				});
		usernameInputAlertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = usernameInputAlertDialog.create(); // 创建对象
		alert.show(); // 显示对象
	}

	private void showPortDialog() {
		final EditText editText = new EditText(this);
		editText.setTextColor(Color.BLACK);
		editText.setHint(getResources().getString(R.string.portHint));
		editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		editText.setText(String.valueOf(FtpSettings.getPort(getBaseContext())));
		AlertDialog.Builder portInputAlertDialog = null;
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtils.dpToPx(this, 20.0F);
		linearLayout.setPadding(padding, padding, padding, padding);
		linearLayout.addView(editText);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			portInputAlertDialog = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			portInputAlertDialog = new AlertDialog.Builder(this);
		}
		portInputAlertDialog
				.setTitle(getResources().getString(R.string.ftpSetPort))
				.setView(linearLayout);
		portInputAlertDialog.setCancelable(false);
		portInputAlertDialog.setPositiveButton(
				getResources().getString(R.string.commit),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ftpServerPortString = editText.getText().toString();
						// Rejects empty input, more than five digits, and values outside 0 to
						// 65535. For example "70000" passes the length test but fails the range
						// test, while "123456" is stopped by the length test before any parsing.
						if (ftpServerPortString.isEmpty()
								|| ftpServerPortString.length() > 5
								|| Long.valueOf(ftpServerPortString) < 0
								|| Long.valueOf(ftpServerPortString) > 65535) { // FTP端口有效数字为0~65535
							FtpServerActivity.this
									.showToastShort(FtpServerActivity.this
											.getResources()
											.getString(
													R.string.ftpInvalidPortNumber));
							return;
						}

						if (infoList != null) {
							infoList.set(
									0,
									getResources().getString(
											R.string.portTitle)
											+ ftpServerPortString);
							infoAdapter.notifyDataSetChanged();

							// The row shows the typed text as is, while the setting stores its
							// parsed int, so "02121" appears with the zero but is saved as 2121.
							FtpSettings.setPort(getBaseContext(),
									Integer.valueOf(ftpServerPortString));
							if(serviceController != null)
								serviceController.stopFtpService();
						}

					}
				});

		portInputAlertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = portInputAlertDialog.create(); // 创建对象
		alert.show(); // 显示对象
	}

	/**
	 * Choosing anonymous removes the last two rows, but only when at least four exist; choosing
	 * secure appends username and password rows. If this runs before buildInfoList, infoList is
	 * null, so the row edits and the setting writes are skipped. After any change the service is
	 * stopped.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.debug("FtpServerActivity", "onCheckedChanged is called!");
		switch (checkedId) {
		case R.id.anonymousConn: { // 匿名登录
			if (infoList != null) {
				FtpSettings.setAnonymous(this, true);
				if (infoList.size() >= 4) {
					infoList.remove(infoList.size() - 1);
					infoList.remove(infoList.size() - 1);
					infoAdapter.notifyDataSetChanged();
				}
			}
		}
			break;
		case R.id.safetyConn: { // 安全登录

			if (infoList != null) {
				infoList.add(getResources().getString(R.string.usernameTitle)
						+ FtpSettings.getUsername(this));
				infoList.add(getResources().getString(R.string.passwordTitle)
						+ FtpSettings.getPassword(this));
				infoAdapter.notifyDataSetChanged();
				FtpSettings.setAnonymous(this, false);
			}
		}
			break;
		}
		if(serviceController != null)
			serviceController.stopFtpService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("FtpServerActivity", "onCreate(Bundle savedInstanceState) is called!");
		//设置屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("FtpServerActivity", "onDestroy() is called!");
	}

	/**
	 * Row 0 opens the port dialog, row 1 the directory picker, and rows 2 or 3 the login dialog,
	 * which gets both rows; rows 2 and 3 exist only in secure mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {// 端口设置
			showPortDialog();
		}

		if (position == 1) { // 设置主目录
			chooseHomeDir();
		}

		if (position == 2 || position == 3) { // 登录信息
			showLoginDialog(infoList.get(2), infoList.get(3));
		}
	}

	/**
	 * 长按二维码，解码
     */
	@Override
	public boolean onLongClick(final View view) {
		// Reached only in debug mode, where setUpViewAndData registers this listener on the QR
		// view. Returning true consumes the long press.
		decodeQrCode((ImageView)view);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug("FtpServerActivity", "onPause() is called!");

		// The controller is unbound and dropped only when the service is running; otherwise it is
		// kept and then replaced in onResume.
		if (serviceController != null) {
			if(serviceController.isFtpServiceWorking()) {
				serviceController.unbindService();
				serviceController = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.debug("FtpServerActivity", "onResume() is called!");

		// A fresh controller each time. If the service is already running it is bound again, so
		// status messages reach serviceCallback.
		serviceController = new FtpServerServiceController(this);
		serviceController.setCallback(serviceCallback);
		if(serviceController.isFtpServiceWorking())
			serviceController.bindFtpService();
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_ftp_server);
		this.setTitle(this.getResources().getString(R.string.title_ftp_server));

		// A password is generated with RandomUtil.generate(6) when none is saved, so secure mode
		// has a value to show and encode.
		if (TextUtils.isEmpty(FtpSettings.getPassword(this))) {
			FtpSettings.setPassword(this, RandomUtil.getInstance().generate(6));
		}

		connTypeGroup = (RadioGroup) findViewById(R.id.connType);
		// The listener is set before the buttons are checked below, so those checks can call
		// onCheckedChanged while infoList is still null.
		connTypeGroup.setOnCheckedChangeListener(this);

		RadioButton anonymousRadioButton = (RadioButton) this
				.findViewById(R.id.anonymousConn);
		RadioButton safetyRadioButton = (RadioButton) this
				.findViewById(R.id.safetyConn);

		if (FtpSettings.isAnonymous(this)) {
			safetyRadioButton.setChecked(false);
			anonymousRadioButton.setChecked(true);
		} else {
			safetyRadioButton.setChecked(true);
			anonymousRadioButton.setChecked(false);
		}

		startStopButton = (TextView) this.findViewById(R.id.btn);
		Button stopButton = (Button) this.findViewById(R.id.btn_stop);
		qrCodeView = (ImageView) this.findViewById(R.id.qrCodeIV);//二维码
		// The long-press QR decoder is wired up only in debug mode.
		if (SettingsUtil.isDebug(this))
			qrCodeView.setOnLongClickListener(this);
		statusView = (TextView) this.findViewById(R.id.statusTV);
		statusView.setText(getResources().getString(R.string.ftpServerStatus)
				+ getResources().getString(R.string.ftpServerNotRunning));

		infoListView = (ListView) this.findViewById(R.id.ftpInfoLV);
		infoListView.setOnItemClickListener(this);
		infoAdapter = new ArrayAdapter<String>(this,
				R.layout.ftp_server_item_layout, buildInfoList());
		infoListView.setAdapter(infoAdapter);

		// The button's current text decides the action: the start label starts the server, any
		// other text stops it.
		startStopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView ftpButton = (TextView) v;
				String buttonText = ftpButton.getText().toString();
				// 启动或停止FTP服务器
				if (buttonText.equals(getResources().getString(
						R.string.startFtpServer))) {

					if (!NetworkUtils
							.isWifiAvailable(getBaseContext())) {
						showToastLong(getResources().getString(
								R.string.ftpServerNoWifi));
						return;
					}

					// If the service is not running, binding starts it, and the start command
					// follows once the service reports service_bind_succ. If it already runs, the
					// start command goes straight to the bound service.
					if (!serviceController.isFtpServiceWorking()) {

						// 启动FTPServerService
						serviceController.bindFtpService();
					} else {
						serviceController
								.sendCommand(
										"commandInfos",
										"command_start_server");
					}
				} else {

					// 停止FTP服务
					serviceController.stopFtpService();
				}
			}
		});

	}
}
