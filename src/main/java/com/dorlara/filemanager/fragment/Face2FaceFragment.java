/*
 * Runs the local-network chat page, which sends text messages and files over a Wi-Fi Direct link
 * or a PC socket. Its role is chosen in onResume: it is group owner if the server service is
 * running, member if the client service is running, and otherwise it waits for a connection. That
 * role, held in isGroupOwner, decides which connection object each send uses. Outgoing text is
 * added to mDataArrays and shown first, then sent as JSON. File sends pass through setSendPaths,
 * which either opens WiFiDirectActivity or calls transferFile. onCreate must run before
 * onCreateView, because initData reads the greeting that onCreate stores.
 */
package com.dorlara.filemanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.fileTransfer.bean.ChatMsgEntity;
import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.fileTransfer.wifidirect.WiFiDirectActivity;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileSelectDialog;

import app.connection.ClientServiceConnection;
import app.connection.ServerServiceConnection;
import app.device.ArchiveFormats;
import app.device.DateFormatter;
import app.device.SettingsUtil;
import app.log.LogUtil;
import app.ui.KeyboardUtils;
import app.ui.TitledActivityDialog;

import listeners.ChatMsgListener;
import listeners.ChatScrollListener;
import listeners.SaveFileDialogClickListener;

import adapter.ChatMessageAdapter;

import callback.ChatMessageReceiveCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 局域网聊天UI和功能实现
 * 
 */
public class Face2FaceFragment extends PlaceholderFragment {
	private static String TAG = "Face2FaceFragment";
	/**
	 * Request code for both WiFiDirectActivity launches; onActivityResult never compares against
	 * it and switches only on resultCode.
	 */
	private final int activityRequestCode = 10;
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * 服务器端service
	 */
	private ServerServiceConnection serviceServerConn;
	/**
	 * 客户端service
	 */
	private ClientServiceConnection serviceClientConn;
	/**
	 * Created in initData; refreshUI dereferences it, so refreshUI must not run before
	 * onCreateView has built the list.
	 */
	private ChatScrollListener chatListViewScrollListener;
	/**
	 * 时间间隔，单位ms。如超过该时长没收到消息，则显示聊天消息日期
	 */
	private long chatInfoMaxTime = 5 * 60 * 1000;
	/**
	 * 上次显示消息的时间，单位ms
	 */
	private long lastChatInfoTime;
	/**
	 * 当前账号
	 */
	private String username;
	/**
	 * 标记当前用户是否是群主<br>
	 * =true，是群主
	 */
	private boolean isGroupOwner = false;
	/**
	 * 标记service是否工作中<br>
	 * = true, service is worked<br>
	 * =false，service not worked
	 **/
	private Boolean isServiceWorked = false;
	/**
	 * 显示聊天内容列表ListView
	 */
	private ListView chatContentLV;
	/**
	 * 输入聊天内容区
	 */
	private EditText chatContentET;
	/**
	 * 发送按钮
	 */
	private ImageView sendBtn;
	/**
	 * 成员类型
	 */
	private TextView memberTypeTV;
	/**
	 * 是否是PC客户端连接
	 */
	private boolean isPC = false;
	/**
	 * 文件发送路径列表
	 */
	private ArrayList<String> sendPaths;
	/**
	 * 文件发送页面连接的状态,是否在线<br>
	 * = true, 在线，可以发送文件<br>
	 * = false,不能发送文件
	 */
	private boolean isOnline = false;
	/**
	 * 聊天信息列表
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * 消息适配器
	 */
	private ChatMessageAdapter mAdapter;
	/**
	 * 启动自动聊天测试按钮
	 */
	private Button enjoyBtn;
	/**
	 * 用于模拟发送消息的handler，收到系统发送标志时随机发送一条测试信息
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Math.random() is in [0,1), so with 13 test strings the truncated index is 0..12 and
			// never out of bounds. Every message returns true, including ones with other what
			// codes, which are consumed with no effect.
			if (msg.what == SYSTEM_SEND_INFO_FLAG) {
				int index = (int) (Math.random() * testMsgArray.length);
				sendChatMsg(testMsgArray[index]);
			}
			return true;
		}
	});
	/**
	 * 是否开始自动调试<br>
	 * = true,开始<br>
	 * = false,结束
	 */
	private boolean isAutoDebug = false;
	/**
	 * 信息收到回调
	 */
	private ChatMessageReceiveCallback myChatMessageReceiveCallback;
	/**
	 * 最近的一条聊天信息
	 */
	private ChatMsgEntity latestChatMsgEntity;
	/**
	 * 系统发送聊天信息
	 */
	public static final int SYSTEM_SEND_INFO_FLAG = 12;
	/**
	 * 正在传输文件的聊天实体。发信息和收信息是同一个对象，因为UI界面只需要显示一个实时进度条。
	 */
	private ChatMsgEntity transferringFileEntity;
	/**
	 * 聊天信息
	 */
	private String[] msgArray = new String[1];

	/**
	 * 模拟发送的信息内容，测试而用
	 */
	private String[] testMsgArray = new String[] { "手机直连", "无需流量", "即时聊天", "阅后即焚",
			"不保存记录", "  孩子们，要好好学习，天天向上!", "要好好听课", "不要翘课！", "不要挂科", "多拿奖学金！",
			"三等奖学金的争取拿二等", "二等的争取拿一等", "一等的争取拿励志！" };

	/**
	 * 是否是组长
	 * 
	 * @return
	 */
	public boolean isGroupOwner() {
		// Set only in onResume, from which service is found running; returnSaveFilePath,
		// sendChatMsg and transferFile all use it to pick the server or client connection.
		return isGroupOwner;
	}

	public ChatMsgEntity getTransferringFileEntity() {
		return transferringFileEntity;
	}

	/**
	 * Apart from showTransferFileProgress, this is the only writer of the field; while it is
	 * non-null, transferFile refuses to start another send.
	 */
	public void setTransferringFileEntity(
			ChatMsgEntity transferringFileEntity) {
		this.transferringFileEntity = transferringFileEntity;
	}

	/**
	 * 连接PC客户端
	 */
	private void connectPC() {
		// PC的地址来自设置 pcServerIp（默认本机）
		String socketServerIP = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pcServerIp", "127.0.0.1");
		// A new connection object replaces any earlier one on every call, and the listener is
		// attached before startAndBind.
		serviceClientConn = new ClientServiceConnection(getActivity());
		serviceClientConn.setSocketServerIp(socketServerIP);
		serviceClientConn.setListener(myChatMessageReceiveCallback);
		serviceClientConn.startAndBind();
		// 现在ClientService已经工作中
		isServiceWorked = true;
	}

	/**
	 * 建立文件传输通道。<br>
	 * 若有待发送文件，则打开连接界面，让用户选择连接
	 */
	private void createTransferFileConn() {
		LogUtil.debug(TAG, "createTransferFileConn() is called!"
				+ "sendPaths=" + sendPaths);
		// With a null or empty list nothing is launched; otherwise the whole list goes to
		// WiFiDirectActivity under the extra "sendPaths".
		if (sendPaths != null && sendPaths.size() > 0) {
			Intent serverIntent = new Intent(getActivity(),
					WiFiDirectActivity.class);
			serverIntent.putStringArrayListExtra("sendPaths", sendPaths);
			startActivityForResult(serverIntent, activityRequestCode);
		}
	}

	private void initData() {
		// The start index keeps the greeting from being added twice when the view is rebuilt while
		// the list survives. With an empty list i starts at 0 and adds the one greeting; with one
		// or more entries i starts at 1, and 1 < 1 is false, so the loop is skipped.
		for (int i = mDataArrays.isEmpty() ? 0 : msgArray.length; i < msgArray.length; i++) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(DateFormatter.formatDate(new Date()));
			entity.setName(getActivity().getString(R.string.chat_system));
			// true is used for system lines and received-file entries, while the local user's own
			// text uses false.
			entity.setMsgType(true);
			entity.setText(msgArray[i]);
			mDataArrays.add(entity);
		}
		// A fresh adapter, scroll listener and message listener are made on each view creation,
		// but they all share the same mDataArrays.
		mAdapter = new ChatMessageAdapter(getActivity(), mDataArrays);
		chatContentLV.setAdapter(mAdapter);
		chatListViewScrollListener = new ChatScrollListener();
		chatContentLV.setOnScrollListener(chatListViewScrollListener);
		mAdapter.setChatMsgListener(new ChatMsgListener(this));
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static Face2FaceFragment newInstance(int sectionNumber) {
		Face2FaceFragment fragment = new Face2FaceFragment();
		Bundle args = new Bundle();
		// onStart reads this argument with getArguments(), so a fragment built without this
		// factory would have null arguments there.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private void refreshUI() {
		// Resets the five-minute gap clock on every refresh, for messages and progress updates
		// alike. For example, a message at 10:00 followed by one at 10:04 shows no date, while one
		// at 10:06 does.
		lastChatInfoTime = System.currentTimeMillis();
		mAdapter.notifyDataSetChanged();
		// Only auto-scrolls when the list is already at the bottom, so a user reading older
		// messages is not pulled down.
		if (chatListViewScrollListener.isScrollAtBottom()) {
			// 定位到指定位置
			chatContentLV.setSelection(chatContentLV.getBottom());
		}
	}

	/**
	 * 选择在本机上的保存路径
	 */
	public void choiceSaveFilePath() {
		// Posted to the UI thread so the dialog is built there whatever thread calls this method.
		getActivity().runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					List<?> storagePaths = ArchiveFormats
							.getStoragePaths(getActivity());
					// Uses the first storage root as the dialog's start folder; any exception,
					// such as an empty storage list, is printed and no dialog appears.
					String rootPath = (String) storagePaths.get(0);
					FileSelectDialog builder = new TitledActivityDialog(getActivity(),
							rootPath);
					builder.setConfirmListener(new SaveFileDialogClickListener(
							Face2FaceFragment.this,
							builder.getFileList()));

					builder.show3();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void fileSocketConnected() {
		LogUtil.debug(TAG, "fileSocketConnected() is called!");
		// The page switch is posted to the UI thread, but the save-path branch below runs at once
		// on the calling thread.
		final MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 切换到当前页面
				int serNum = getSerialNumber();
				// The serial number is read only for this log; it is fetched again for the switch.
				LogUtil.debug(TAG, "serNum==" + serNum);
				mainActivity.switchFragment(getSerialNumber());
			}
		});

		// 判断是否使用现在的保存路径
		if (SettingsUtil.isUseExistedRecFilePath(mainActivity)) {
			// If the saved receive folder is to be reused, it is sent straight to the service and
			// no dialog is shown.
			returnSaveFilePath(SettingsUtil.getRecFilePath(mainActivity));
		} else {
			// 文件接收方：选择保存路径
			// 给传输成功提示框加保存路径选择对话框，同时传递本页面实例的引用
			choiceSaveFilePath();
		}
	}

	public ListView getChatContentLV() {
		return chatContentLV;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 返回待发送文件路径列表
	 * 
	 * @return
	 */
	public ArrayList<String> getSendPaths() {
		return sendPaths;
	}

	public ClientServiceConnection getServiceClientConn() {
		return serviceClientConn;
	}

	public ServerServiceConnection getServiceServerConn() {
		return serviceServerConn;
	}

	public boolean isAutoDebug() {
		return isAutoDebug;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.debug(TAG, "------------- onActivityResult ------------"
				+ "resultCode=" + resultCode + ",requestCode=" + requestCode);
		// Any result other than RESULT_OK, including a cancel, drops the pending files, so a later
		// setSendPaths must supply them again.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 文件传输连接成功
			break;
		default:
			// 连接错误。将待发送文件列表清空
			if (sendPaths != null) {
				sendPaths.clear();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// 显示之前Fragment
		MainActivity mainActivity = (MainActivity) getActivity();
		// Always returns true after going back to the main fragment.
		mainActivity.gobackMainFragment();

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate(Bundle savedInstanceState) is called!");
		LogUtil.debug(TAG, "framentID==" + getId() + ",tag=" + getTag());
		
		final MainActivity mainActivity = (MainActivity) getActivity();
		
		// Records this fragment's tag in the activity.
		mainActivity.setFragmentTag(this.getTag());

		// 初始聊天信息
		msgArray[0] = mainActivity.getString(R.string.init_chat_info);
		// Created once per fragment and attached to whichever connection onResume or connectPC
		// sets up.
		myChatMessageReceiveCallback = new ChatMessageReceiveCallback(
				this);
	}

	/**
	 * 在ActionBar中创建菜单：连接
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogUtil.info(TAG, "------onCreateOptionsMenu is called!");
		// 去掉actionbar里面的自定义view
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		inflater.inflate(R.menu.face_2_face_menu, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_connect),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreateView() is called!");
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_face_2_face, container, false);

		chatContentLV = (ListView) rootView.findViewById(R.id.chatContentLV);
		chatContentET = (EditText) rootView.findViewById(R.id.chatContentET);
		sendBtn = (ImageView) rootView.findViewById(R.id.sendBtn);
		memberTypeTV = (TextView) rootView.findViewById(R.id.memberTypeTV);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendChatMsg(chatContentET.getText().toString());
				// The field is cleared after every tap, whether or not sendChatMsg accepted the
				// text.
				chatContentET.setText("");
			}
		});
		enjoyBtn = (Button) rootView.findViewById(R.id.enjoyBtn);
		enjoyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label itself holds the toggle state: "开" means off, and tapping it
				// sets "关" and turns isAutoDebug on.
				if (enjoyBtn.getText().toString().equals("开")) {
					enjoyBtn.setText("关");
					isAutoDebug = true;
				} else {
					enjoyBtn.setText("开");
					isAutoDebug = false;
				}
			}
		});
		// 如果是调试状态，则显示测试按钮
		if (SettingsUtil.isDebug(getActivity())) {
			enjoyBtn.setVisibility(View.VISIBLE);

		}
		// 初始化数据
		initData();
		return rootView;
	}

	/**
	 * 处理菜单选择事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_connect:
			String rootPath;
			// Choosing connect clears PC mode, so the next onResume goes through the Wi-Fi Direct
			// service checks.
			isPC = false;
			try {
				Intent serverIntent = new Intent(getActivity(),
						WiFiDirectActivity.class);
				List<?> storagePaths = ArchiveFormats
						.getStoragePaths(getActivity());
				// Exceptions, such as an empty storage list, are printed and nothing is launched.
				rootPath = (String) storagePaths.get(0);
				serverIntent.putExtra("rootPath", rootPath);
				startActivityForResult(serverIntent, activityRequestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Every item, including connect, falls through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * 解绑service
	 */
	@Override
	public void onPause() {
		LogUtil.debug(TAG, "onPause() is called");
		super.onPause();
		// Sending is blocked from here until setOnline(true) is called again.
		isOnline = false;
		// Unbinds only the connection that matches the current role; onResume builds new
		// connection objects anyway.
		if (isPC) {
			// 已连接PC，解绑service
			LogUtil.debug(TAG, "---- 解绑 PC 客户端service");
			if (serviceClientConn != null) {
				serviceClientConn.unbind();
			}
		} else {
			// 身份是组长
			if (isGroupOwner) {
				LogUtil.debug(TAG, "---- 解绑服务器service");
				if (serviceServerConn != null) {
					serviceServerConn.unbind();
				}
			} else { // 身份是组员，则解绑客户端service
				LogUtil.debug(TAG, "---- 解绑客户端service");
				if (serviceClientConn != null) {
					serviceClientConn.unbind();
				}
			}

		}
	}

	@Override
	public void onResume() {
		LogUtil.debug(TAG, "onResume() is called");
		super.onResume();
		// 判断ServerService是否在运行中，若是，则直接绑定service
		// 否则，判断ClientService是否在运行中,若是，则直接绑定service
		// 否则，不绑定service，只显示连接设备控件，准备连接
		username = SettingsUtil.getUsername(getActivity());
		if (isPC) {
			connectPC();
		} else {
			// Both connection objects are rebuilt on each resume. The server is checked first, so
			// if both services are running the fragment becomes group owner.
			serviceServerConn = new ServerServiceConnection(getActivity());
			serviceClientConn = new ClientServiceConnection(getActivity());
			if (serviceServerConn.isRunning()) {
				LogUtil.debug(TAG, "---------- serviceServerConn is worked！");
				isGroupOwner = true;
				memberTypeTV.setText(getActivity().getString(R.string.f2f_owner));
				isServiceWorked = true;
				serviceServerConn.setListener(myChatMessageReceiveCallback);
				serviceServerConn.startAndBind();
			} else if (serviceClientConn.isRunning()) {
				LogUtil.debug(TAG, "---------- serviceClientConn is worked！");
				isGroupOwner = false;
				memberTypeTV.setText(getActivity().getString(R.string.f2f_member));
				isServiceWorked = true;
				serviceClientConn.setListener(myChatMessageReceiveCallback);
				serviceClientConn.startAndBind();
			} else {
				// 无service工作中，准备建立连接
				isServiceWorked = false;
				memberTypeTV.setText("");
				LogUtil.debug(TAG, "---------- no service is worked！");
				// With no service running, any files already queued through setSendPaths open the
				// connection screen straight away.
				createTransferFileConn();
				
				
			}
		}
		LogUtil.debug(TAG, "onResume sendPaths=" + sendPaths);
	}

	@Override
	public void onStart() {
		LogUtil.debug(TAG, " onStart() is called!");
		// arguments
		int num = getArguments().getInt(ARG_SECTION_NUMBER);
		LogUtil.debug(TAG, "num==" + num);

		super.onStart();

	}

	/**
	 * 返回文件保存路径
	 * 
	 * @param filePath
	 *            文件保存路径
	 */
	public void returnSaveFilePath(String filePath) {

		try {
			// Exceptions, including a NullPointerException when the chosen connection was never
			// created, are printed and swallowed.
			if (isGroupOwner) {
				serviceServerConn.sendMessage(R.id.RECEIVE_FILE_SAVE_PATH,
						"savePath", filePath);
			} else {
				serviceClientConn.sendMessage(R.id.RECEIVE_FILE_SAVE_PATH,
						"savePath", filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送聊天信息
	 * 
	 * @param chatContent
	 *            聊天内容
	 */
	public void sendChatMsg(String chatContent) {
		// Whitespace-only text, for example "   ", trims to "" and only raises a toast.
		if (chatContent.trim().equals("")) {
			((MainActivity) getActivity())
					.showToastLong(getActivity().getString(R.string.no_chat_content));
			return;
		}
		// Without a username, a running service and an online flag, a system line asking the user
		// to connect is shown instead and nothing is sent.
		if (username == null || !isServiceWorked || !isOnline) {
			showChatContent(
					getActivity().getString(R.string.chat_system),
					true,
					getActivity().getString(R.string.create_connect_please));
			return;
		}
		// 先显示进聊天列表
		showChatContent(username, false, chatContent);

		try {
			// 把信息发出去

			// 把聊天内容打包成JSONObject
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("chatContent", chatContent);
			if (isGroupOwner) {
				serviceServerConn.sendMessage(R.id.CHAT_MESSAGE_SEND,
						"chatInfos", jsonObject.toString());
			} else {
				serviceClientConn.sendMessage(R.id.CHAT_MESSAGE_SEND,
						"chatInfos", jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnline(boolean isOnline) {
		// This is the only place isOnline can become true; onPause resets it to false.
		this.isOnline = isOnline;
	}

	/**
	 * 设置待传输文件路径
	 * 
	 * @param sendPaths
	 *            ArrayList 文件发送路径列表
	 */
	public void setSendPaths(ArrayList<String> sendPaths) {
		LogUtil.debug(TAG, "----------- setSendPaths ---------");
		// Stores the caller's list itself, not a copy; transferFile later clears it and drops the
		// reference.
		this.sendPaths = sendPaths;
		LogUtil.debug(TAG, "sendPaths=" + sendPaths + ",isServiceWorked="
				+ isServiceWorked + ",isOnline=" + isOnline);
		// 判断service是否工作中
		if (!isServiceWorked) {
			// service未工作，建立文件传输通道
			createTransferFileConn();
			return;
		} else {
			LogUtil.debug(TAG, "isOnline==" + isOnline);
			// 判断是否在线
			if (isOnline) {
				transferFile();
			} else {
				createTransferFileConn();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// the pager makes a new page visible before it is attached (no activity, no views yet)
			if (enjoyBtn != null) {
				if (SettingsUtil.isDebug(getActivity())) {
					enjoyBtn.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 不可见，跟是隐藏不是一回事，此时，显式隐藏输入键盘
			if (chatContentET != null) {
				// Hides the keyboard when the page leaves view, because the page is not hidden in
				// the usual sense.
				KeyboardUtils.hideKeyboard(getActivity(), chatContentET);
			}

		}
	}

	/**
	 * 在聊天列表中显示一条聊天信息
	 * 
	 * @param username
	 * @param msgType
	 * @param chatContent
	 */
	public void showChatContent(String username, boolean msgType,
			String chatContent) {
		ChatMsgEntity entity = new ChatMsgEntity();
		// Type 0 marks a text entry; showTransferFileProgress uses type 1 for file entries.
		entity.setType(0);
		entity.setDate(DateFormatter.formatDate(new Date()));
		// 如果前后是同一个人，且时间间隔在规定时间内，则不显示头像，名字
		if (latestChatMsgEntity == null
				|| !latestChatMsgEntity.getName().equals(username)
				|| System.currentTimeMillis() - lastChatInfoTime > chatInfoMaxTime) {
			entity.setShowHeaderPic(true);
		} else {
			entity.setShowHeaderPic(false);
		}
		entity.setName(username);
		entity.setMsgType(msgType);
		entity.setText(chatContent);
		// The date depends only on the gap, not the sender. Since lastChatInfoTime starts at 0,
		// the first entry always shows its date.
		if (System.currentTimeMillis() - lastChatInfoTime > chatInfoMaxTime) {
			entity.setShowDate(true);
		} else {
			entity.setShowDate(false);
		}
		latestChatMsgEntity = entity;
		mDataArrays.add(entity);
		refreshUI();
	}

	/**
	 * 显示文件传输进度状态。
	 * 
	 * @param user
	 * @param chatTransferFileEntity
	 */
	public void showTransferFileProgress(User user,
			ChatTransferFileEntity chatTransferFileEntity) {
		// Matching ids update the existing entry in place; indexOf finds the same object, so the
		// list slot keeps that entry.
		if (transferringFileEntity != null
				&& transferringFileEntity.getChatTransferFileEntity().getId() == chatTransferFileEntity
						.getId()) {
			transferringFileEntity
					.setChatTransferFileEntity(chatTransferFileEntity);
			mDataArrays.set(mDataArrays.indexOf(transferringFileEntity),
					transferringFileEntity);

		} else {
			// A new file entry becomes both the current transfer and the latest entry, so the next
			// text from the same name hides its header within the five-minute gap.
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setType(1);
			entity.setDate(DateFormatter.formatDate(new Date()));
			entity.setName(user.getUsername());
			entity.setChatTransferFileEntity(chatTransferFileEntity);
			entity.setMsgType(chatTransferFileEntity.isReceive());
			if (System.currentTimeMillis() - lastChatInfoTime > chatInfoMaxTime) {
				entity.setShowDate(true);
			} else {
				entity.setShowDate(false);
			}
			transferringFileEntity = entity;
			latestChatMsgEntity = entity;
			mDataArrays.add(entity);
		}
		refreshUI();
	}

	/**
	 * 文件send
	 */
	public void transferFile() {
		LogUtil.debug(TAG, "transferFile() is called!");
		MainActivity mainActivity = (MainActivity) getActivity();
		// A null or empty list only logs and returns.
		if (sendPaths != null && sendPaths.size() > 0) {
			LogUtil.debug(TAG, "---- 传送文件不为空 -------");
			try {
				if (transferringFileEntity == null) {
					// 判断文件发送路径是否有文件夹，如有，则提示：不支持文件夹传输，并清空发送列表，退出文件发送流程
					for (int i = 0, l = sendPaths.size(); i < l; i++) {
						String sendPath = sendPaths.get(i);
						if (new File(sendPath).isDirectory()) {
							mainActivity
									.showToastLong(mainActivity
											.getString(R.string.folder_not_support_transfer));
							sendPaths.clear();
							return;
						}
					}
					// 将sendPaths复制一份发送，之后清空sendPaths
					ArrayList<String> messageList = (ArrayList<String>) sendPaths
							.clone();
					if (isGroupOwner) {
						serviceServerConn.sendMessageList(
								R.id.TRANSFER_FILE_SEND, "filePaths",
								messageList);
					} else {
						serviceClientConn.sendMessageList(
								R.id.TRANSFER_FILE_SEND, "filePaths",
								messageList);
					}
				} else {
					
					// A transfer is already in progress, so the new files are not sent; they are
					// still cleared below.
					mainActivity.showToastLong(mainActivity
							.getString(R.string.file_transfer_now));
				}

				sendPaths.clear();
				// Set to null after clearing, so getSendPaths returns null until setSendPaths is
				// called again.
				sendPaths = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.debug(TAG, "文件传输列表为空，do nothing...");
		}
	}

}
