/*
 * Lets the user connect to an FTP server, browse its directories, and download, upload or delete
 * remote files. Settings come from the embedded ConnectFragment, either typed in or imported from
 * an "ftp_url" string passed in the launch intent or returned by the QR scanner. Connecting,
 * listing and deleting run on worker threads. Each worker posts a numbered message to uiHandler,
 * and the main thread then updates the views. One FtpManager, held in ftpSession, carries the
 * current remote path between calls. Back goes up a directory until the root is reached, and
 * onDestroy sets uiHandler to null so later worker results are dropped.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.QRScanner.ScannerActivity;
import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.MediaPlayerActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileSelectDialog;

import app.ui.TitledActivityDialog;

import app.log.LogUtil;

import app.device.DensityUtils;

import model.FileItem;
import model.FtpConnectionInfo;

import java.io.File;
import java.util.List;

import app.filelist.FileItemListener;
import app.filelist.FileListAdapter;

public class FTPClientActivity extends CustomActivity implements FileItemListener, View.OnClickListener {
	private static String TAG = "FTPClientActivity";
	private FragmentManager fragmentManager;
	private ConnectFragment connectFragment;
	private FtpConnectionInfo connectionInfo;
	/**
	 * Created by connectFTPServer, which replaces it on each connect. Until then it is null, and
	 * onBackPressed treats null as not connected.
	 */
	private FtpManager ftpSession = null;
	private TextView pathText;
	private RelativeLayout fileListLayout;
	private ImageView refreshButton;
	private RecyclerView fileRecycler;
	/**
	 * Written by the loader thread inside its synchronized block and read on the main thread by
	 * showFileList once message 10 arrives.
	 */
	private List<FileItem> fileList;
	private FileListAdapter fileAdapter;
	private TextView emptyText;
	private ProgressBar progressBar;
	private Button uploadButton;
	/**
	 * Set only by the refresh button and cleared by showFileList, so extra refresh taps are
	 * ignored while a refresh is still loading. Other loads do not set it.
	 */
	private boolean isLoading = false;

	/**
	 * Message codes: 10 listing ready, 11 connected, 12 connect failed, 13 session error, 14
	 * delete result (Bundle holds "deleteFlag" and "showInfoErr"), 15 open downloaded media
	 * ("playUrl"). onDestroy sets it to null, and every worker copies it to a local and checks for
	 * null before posting.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					showFileList();

					break;
				case 11:
					// The fragment may have been detached by the time the connect result arrives;
					// in that case the result is dropped.
					if (connectFragment != null && connectFragment.isAdded()) {
						connectFragment.updateStatus("conn_succ");
						fileListLayout.setVisibility(View.VISIBLE);
						uploadButton.setVisibility(View.VISIBLE);
						// A new session always starts listing at the remote root.
						loadDirectory("/", false);
					}
					break;
				case 12:
					if (connectFragment != null && connectFragment.isAdded()) {
						connectFragment.updateStatus("conn_none");
						uploadButton.setVisibility(View.GONE);
						fileListLayout.setVisibility(View.GONE);
						Toast.makeText(getBaseContext(), getResources().getString(R.string.ftpConnFailed),
								Toast.LENGTH_LONG).show();
						connectFragment.disconnect();
					}
					break;
				case 13:
					Toast.makeText(getBaseContext(), getResources().getString(R.string.ftpAccessServerException),
							Toast.LENGTH_LONG).show();
					break;
				case 14:
					boolean deleteFlag = msg.getData().getBoolean("deleteFlag");
					String showInfoErr = msg.getData().getString("showInfoErr");
					if (deleteFlag) {
						Toast.makeText(FTPClientActivity.this, getResources().getString(R.string.deleteOK), Toast.LENGTH_LONG)
								.show();
						// Reloads the current directory so the deleted entry disappears from the
						// list.
						loadDirectory(ftpSession.getCurrentPath(), false);
					} else {
						Toast.makeText(FTPClientActivity.this, showInfoErr, Toast.LENGTH_LONG).show();
					}
					break;
				case 15:
					String playUrl = msg.getData().getString("playUrl");
					Log.d(TAG, "playUrl=" + playUrl);
					// Percent-escapes are decoded before the file Uri is built, so "%20" becomes a
					// space.
					String playUrlDecoded = Uri.decode(playUrl);
					Log.d(TAG, "playUrlDecoded=" + playUrlDecoded);
					Intent mIntent = new Intent(FTPClientActivity.this, MediaPlayerActivity.class);
					mIntent.setData(Uri.fromFile(new File(playUrlDecoded)));

					startActivity(mIntent);

					break;
				default:
					break;
			}

			return true;
		}
	});
	/**
	 *
	 * 连接在子线程中
	 */
	private void connectInBackground(final String aHost,final String aUser,final String aPassword,final int aPort){
		// connect blocks on network I/O, so it runs off the main thread, and only a message code
		// is posted back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean status = ftpSession.connect(aHost,aUser,aPassword,aPort);
				LogUtil.info("status", "status"+status);;
				// A local copy, so that a null written by onDestroy after the check cannot be
				// dereferenced.
				Handler handler = uiHandler;
				if (status) {
					if (handler != null) {
						handler.sendEmptyMessage(11);
					}

				} else {
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}
				}
			}
		}).start();
	}

	/**
	 * 显示文件列表
	 */
	private void showFileList() {
		fileRecycler.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		isLoading = false;
		refreshButton.setVisibility(View.VISIBLE);
		//设置当前路径
		pathText.setText(ftpSession.getDisplayPath());

		// When changeDir gave null, the recycler stays visible with the adapter's previous items
		// and the empty text stays hidden.
		if (fileList != null) {
			if (fileList.size() > 0) {
				//显示文件列表
				emptyText.setVisibility(View.GONE);
				fileRecycler.setVisibility(View.VISIBLE);

				// The adapter is created on the first non-empty listing and reused after that, so
				// only its items are replaced.
				if (fileAdapter == null) {
					fileAdapter = new FileListAdapter(fileList, this);
					fileRecycler.setAdapter(fileAdapter);
				} else {
					fileAdapter.setItems(fileList);
				}
				fileAdapter.notifyDataSetChanged();

			} else {
				//文件夹是空的
				emptyText.setVisibility(View.VISIBLE);
				fileRecycler.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * 装载文件目录
	 *
	 * @param path 待装载的部分，目录
	 * @param goBack 是否返回上一级目录
	 */
	private void loadDirectory(final String path, final boolean goBack) {
		// Hides the list and the refresh button and shows the spinner until message 10 arrives.
		emptyText.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		fileRecycler.setVisibility(View.GONE);

		// 为避免阻塞gui的线程的使用，耗时操作新启一个线程。
		new Thread(new Runnable() {
			@Override
			public void run() {
				//用同步块，以防之前点刷新，后退等带来的并发
				synchronized (FTPClientActivity.this) {
					fileList = ftpSession.changeDir(path, goBack);

					Handler handler = uiHandler;
					if (handler != null) {
						handler.sendEmptyMessage(10);
					}
				}
			}
		}).start();
	}

	/**
	 * 上传文件
	 */
	public void upload(String sourceFileName) {
		File sourceFile = new File(sourceFileName);
		String destinationFileName = sourceFile.getName();
		//开始上传文件
		ftpSession.startUpload(this, sourceFileName, destinationFileName);

	}

	public void getFiles() {

	}

	/**
	 * Show option dialog for files and folders
	 */
	private void showFileOptions(final FileItem item) {
		//构建对话框
		String itemNameL = item.getName();
		int dotIndex = itemNameL.lastIndexOf(".");
		String fileType = dotIndex >= 0 ? itemNameL.toLowerCase().substring(dotIndex, itemNameL.length()) : "";
		// The dialog has two entries, so which is 0 (the connection's default download path) or 1
		// (a folder the user picks).
		final String[] items = { getResources().getString(R.string.ftpDownload), getResources().getString(R.string.ftpDownloadTo) };
		AlertDialog.Builder builder = null;
		// Uses the Material light alert theme on API 21 and later, and the default theme below
		// that.
		if (Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(FTPClientActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(FTPClientActivity.this);
		}

		builder.setTitle(getResources().getString(R.string.ftpOptTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						//下载到默认目录
						String downLoadPath = connectionInfo.getDownloadPath();
						startDownload(item,downLoadPath);
						break;
					case 1:
						//下载到指定目录
						chooseDownloadFolder(item);
						break;

					case 2:
						//播放音频和视频传递文件名
						//download file to default folder
						String filePath = connectionInfo.getDownloadPath();
						startDownload(item,filePath);
						//延迟发送播放消息
						Message mesPlay = uiHandler.obtainMessage();
						mesPlay.what = 15;
						String playUrl = filePath + "/" + item.getName();
						mesPlay.getData().putString("playUrl", playUrl);
						//延迟十秒播放
						uiHandler.sendMessageDelayed(mesPlay, 10000);
						break;

				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void onItemTap(final FileItem item) {
		// 文件夹则进入该目录，否则显示文件操作选项
		if (item.isDirectory()) {
			// Directories are opened by their path resolved against the session's current
			// directory; anything else gets the download options.
			loadDirectory(ftpSession.resolvePath(item.getName()), false);
		} else {
			showFileOptions(item);
		}
	}

	/**
	 * 选择一个文件进行上传
	 */
	private void chooseUploadFile() {
		// The file picker opens at the external storage root, and the path chosen there is
		// uploaded under its file name alone.
		FileSelectDialog dialog = new FileSelectDialog(FTPClientActivity.this, Environment.getExternalStorageDirectory().getPath(), false);
		dialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {

			@Override
			public void onSelected(String path) {
				Toast.makeText(getApplicationContext(), "选择的文件为" + path, Toast.LENGTH_SHORT).show();
				//开始上传文件
				upload(path);
			}

			@Override
			public void onCancel() {

			}
		});

		dialog.show3();

	}

	/**
	 * 选择一个文件夹以便下载
	 */
	private void chooseDownloadFolder(final FileItem item) {

		// Folder picker, also rooted at external storage; the chosen folder becomes the local
		// download target.
		FileSelectDialog dialog = new TitledActivityDialog(FTPClientActivity.this, Environment.getExternalStorageDirectory().getPath());
		dialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {

			@Override
			public void onSelected(String path) {
				//开始下载
				startDownload(item,path);
			}

			@Override
			public void onCancel() {

			}
		});

		dialog.show3();

	}

	/**
	 * 启动异步下载
	 */
	public void startDownload(FileItem item,String filePath) {
		Toast.makeText(this, "Start download " + item.getDisplayName(), Toast.LENGTH_SHORT).show();
		ftpSession.startDownload(this, item, filePath);

	}

	@Override
	public void onLongItemClick(final FileItem item) {
		//删除当前文件或者文件夹
		//弹出对话框进行确认
		String confirmInfo = getResources().getString(R.string.ftpConfirmDeleteInfo).replace("#", " " + item.getDisplayName() + " ");
		showConfirmDialog(this, getResources().getString(R.string.ftpDeleteTitle), confirmInfo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//在子线程进行删除，以防产生页面的停顿。
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs only after the user confirms. The result and an error text chosen
						// by item type go back to the main thread as message 14.
						boolean deleteFlag = ftpSession.deleteRemote(item.getName(), item.isDirectory());

						//刷新一下目录
						Handler handler = uiHandler;
						if (handler != null) {
							String showInfoErr = item.isDirectory() ? getResources().getString(R.string.ftpDeleteFailed) : getResources()
									.getString(R.string.ftpDeleteFileFailed);
							Message deleteMessage = handler.obtainMessage();
							deleteMessage.what = 14;
							//pass the result
							Bundle b = new Bundle();
							b.putBoolean("deleteFlag", deleteFlag);
							b.putString("showInfoErr", showInfoErr);
							deleteMessage.setData(b);
							handler.sendMessage(deleteMessage);
						}
					}
				}).start();
			}
		});

	}

	/**
	 * 显示一个对话框，用于删除的时候供用户进行确认
	 */
	private void showConfirmDialog(Context context, String title, String confirmMessage, DialogInterface.OnClickListener listener) {
		//设置内容
		final TextView et_custom = new TextView(context);
		et_custom.setText(confirmMessage);
		//设置对话框
		AlertDialog.Builder diaBuilder = null;

		if (Build.VERSION.SDK_INT >= 21) {
			diaBuilder = new AlertDialog.Builder(FTPClientActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			diaBuilder = new AlertDialog.Builder(FTPClientActivity.this);
		}
		LinearLayout container = new LinearLayout(context);

		container.setOrientation(LinearLayout.VERTICAL);
		// 20 dp of padding is converted to pixels for the current screen density.
		int padding = DensityUtils.dpToPx(context, 20.0F);
		container.setPadding(padding, padding, padding, padding);

		container.addView(et_custom);

		diaBuilder.setTitle(title).setView(container);
		diaBuilder.setCancelable(true);
		diaBuilder.setPositiveButton(getResources().getString(R.string.commit), listener)
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//close dialog
						dialog.cancel();
					}
				}).show();

	}

	/**
	 * 连接FTP服务器
	 */
	public void connectFTPServer() {
		progressBar.setVisibility(View.VISIBLE);
		// Reads the settings fresh on every connect. The error listener routes any session failure
		// to message 13.
		connectionInfo = connectFragment.getSettings();
		//建立相关的FTPManage实例
		ftpSession = new FtpManager();
		ftpSession.setErrorListener(sessionListener);
		//正式连接服务器
		if (this.connectionInfo.isAnonymous()) {
			// Anonymous sessions log in with "anonymous" as both the user name and the password.
			connectInBackground(this.connectionInfo.getHost(),"anonymous","anonymous", Integer.valueOf(this.connectionInfo.getPort()));
		} else {
			LogUtil.debug(TAG, "username==" + connectionInfo.getUsername());
			connectInBackground(this.connectionInfo.getHost(), this.connectionInfo.getUsername(), this.connectionInfo.getPassword(),
					Integer.valueOf(this.connectionInfo.getPort()));
		}

	}

	/**
	 * 断开FTP 连接
	 */
	public void disconnectFTPServer() {
		fileListLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		uploadButton.setVisibility(View.GONE);
		// Skips the disconnect when no connect has been attempted yet.
		if (connectionInfo != null && ftpSession != null) {
			ftpSession.disconnect(connectionInfo.isAnonymous());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the request code that startQR uses for the scanner.
		if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
			String ftpUrl = data.getStringExtra("ftp_url");
			LogUtil.debug(TAG, "ftp_url=" + ftpUrl);
			handleFtpUrl(ftpUrl);

		}
	}

	private void handleFtpUrl(final String ftpUrl) {
		if (ftpUrl != null && ftpUrl.contains("ftp://")) {
			String jsonObj = ftpUrl.substring(6, ftpUrl.length());
			LogUtil.debug(TAG, "jsonObj==" + jsonObj);
			boolean isSucc = connectFragment.importConfig(jsonObj);
			if (isSucc) {
				//需要延迟
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (connectFragment != null && connectFragment.isAdded()) {
							connectFragment.connect();
						}
					}
				}, 500);

			}
		}
	}

	public void startQR() {
		Intent openCameraIntent = new Intent(this, ScannerActivity.class);
		startActivityForResult(openCameraIntent, 200);
	}

	@Override
	public void onBackPressed() {
		LogUtil.debug(TAG, "onBackPressed() is called!");
		//在FTP连接成功了，但是文件目录列表还不是根目录的时候，按下后退按键，会进入上一级目录，而不是退出当前页面
		if (ftpSession == null || !ftpSession.isConnected() || ftpSession.getCurrentPath().equals("/")
				|| ftpSession.getCurrentPath().equals("")) {
			super.onBackPressed();
		} else {
			// goBack makes changeDir go to the parent directory; the empty path is not used.
			loadDirectory("", true);
		}

	}

	private FtpManager.ErrorListener sessionListener = new FtpManager.ErrorListener() {

		@Override
		public void onError(Exception aE, String errMsg) {
			Log.e(TAG, "e.toString()==" + aE.getMessage() + ",errMsg=" + errMsg);
			Handler handler = uiHandler;
			if (handler != null) {
				handler.sendEmptyMessage(13);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled before disconnecting so that worker threads finishing later drop their results
		// instead of touching this activity's views.
		uiHandler = null;
		//当页面移除的时候，希望及时关闭当前的链接
		if (connectionInfo != null && ftpSession != null) {
			ftpSession.disconnect(connectionInfo.isAnonymous());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.uploadBtn) {
			//文件上传
			showToastLong(getString(R.string.choice_file));
			chooseUploadFile();
		} else if (v.getId() == R.id.refreshBtn) {
			if (!isLoading) {
				isLoading = true;
				//重新加载当前的工作目录
				loadDirectory(ftpSession.getCurrentPath(), false);

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "savedInstanceState==" + savedInstanceState);
		if (savedInstanceState != null) {
			// 移除碎片保存的数据
			for (String key : savedInstanceState.keySet()) {
				LogUtil.debug(TAG, "key=" + key);
			}
			// Removes the saved fragment state before super.onCreate, so the framework does not
			// restore fragments from it.
			savedInstanceState.remove("android:fragments");
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		this.setContentView(R.layout.activity_ftp_client);
		this.setTitle(getString(R.string.title_ftp_client));
		String ftpUrl = getIntent().getStringExtra("ftp_url");
		LogUtil.debug(TAG, "ftp_url=" + ftpUrl);
		//获取fragmentManager
		fragmentManager = getFragmentManager();
		//通过fragmentManager实例查找到ConnectFragment，这样可以得到Fragment中定义的公有方法
		//实现碎片的操作
		connectFragment = (ConnectFragment) fragmentManager.findFragmentById(R.id.connFragment);
		pathText = (TextView) findViewById(R.id.currentPathTV);
		fileListLayout = (RelativeLayout) findViewById(R.id.fileListRL);
		refreshButton = (ImageView) findViewById(R.id.refreshBtn);
		refreshButton.setOnClickListener(this);
		fileRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
		fileRecycler.setHasFixedSize(true);
		//在一个RecycleView中无法使用滚动，解决方案
		fileRecycler.setNestedScrollingEnabled(false);
		//使用线性的布局
		FullyLinearLayoutManager fileLinearLayoutManager = new FullyLinearLayoutManager(fileRecycler, LinearLayoutManager.VERTICAL, false);
		fileLinearLayoutManager.setMode(1);
		fileLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		fileRecycler.setLayoutManager(fileLinearLayoutManager);
		emptyText = (TextView) findViewById(R.id.folderEmptyTV);
		progressBar = (ProgressBar) findViewById(R.id.loadingPB);
		uploadButton = (Button) findViewById(R.id.uploadBtn);
		uploadButton.setOnClickListener(this);
		//这里需要处理通过ftp地址连接服务器的情况，如果传入了合法的ftp地址
		handleFtpUrl(ftpUrl);
	}

}
