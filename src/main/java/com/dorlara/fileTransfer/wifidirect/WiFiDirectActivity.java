/*
 * Runs a Wi-Fi Direct session from discovery up to the start of the chat. While resumed, it
 * listens for the platform's P2P broadcasts. Peer lists go to the list fragment, connection info
 * goes to the detail fragment, and a lost connection resets the details. A server connection and a
 * client connection share one listener, which finishes the activity with RESULT_OK once the chat
 * is ready. The groupOwner flag, set through setGroupOwner, picks which connection sendChatMsg
 * uses and which one is stopped on disconnect. All setup happens in setUpViewAndData, so these
 * fields stay null until it runs.
 */
package com.dorlara.fileTransfer.wifidirect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.EditText;

import com.dorlara.common.CustomActivity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.filemanager.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.connection.ClientServiceConnection;
import app.connection.ServerServiceConnection;
import app.connection.ServiceConnectionBase;
import app.device.SettingsUtil;
import app.log.LogUtil;

/**
 * WiFi直连：发现设备、连接、重命名本机；连接后组长启动聊天服务器，组员连接组长，成功后返回面对面页面
 */
public class WiFiDirectActivity extends CustomActivity implements WifiP2pManager.ChannelListener, DeviceListFragment.DeviceActionListener {
    private static String TAG = "WiFiDirectActivity";
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private final IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver;
    /**
     * Set here only when discovery fails to start; it is otherwise kept just for the public
     * accessors.
     */
    private boolean discoverFinished = false;
    /**
     * Picks the server connection when true and the client one when false, in sendChatMsg and in
     * the readiness check.
     */
    private boolean groupOwner = false;
    private ServerServiceConnection serviceServerConn;
    private ClientServiceConnection serviceClientConn;
    private ArrayList<String> sendPaths;
    private String rootPath;

    /** 服务传回的消息：组长的服务器启动或组员登录成功后返回 */
    private ServiceConnectionBase.MessageListener connListener = new ServiceConnectionBase.MessageListener() {
        @Override
        public void onMessage(String text) {
            LogUtil.debug(TAG, "message==" + text);
            try {
                Message message = new Message(text);
                String content = message.getContent() == null ? "" : message.getContent();
                // Either connection may report login_succ, but server_starting counts only while
                // this device is the group owner.
                if (content.startsWith("login_succ") || (groupOwner && content.equals("server_starting"))) {
                    DeviceDetailFragment detail = getDetailFragment();
                    // Once ready, the detail fragment's progress dialog is closed if that fragment
                    // exists; any other message is ignored.
                    if (detail != null) detail.dismissProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                // Messages that fail to parse are only printed.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_wifi_direct);
        sendPaths = getIntent().getStringArrayListExtra("sendPaths");
        rootPath = getIntent().getStringExtra("rootPath");
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The activity is the channel listener, so a lost channel reaches onChannelDisconnected;
        // callbacks run on the main looper.
        channel = manager.initialize(this, getMainLooper(), this);
        serviceServerConn = new ServerServiceConnection(this);
        // Both connections are created up front and share connListener, so whichever one reports
        // readiness ends the activity.
        serviceServerConn.setListener(connListener);
        serviceClientConn = new ClientServiceConnection(this);
        serviceClientConn.setListener(connListener);
        // The receiver is only built here; onResume registers it and onPause removes it, so
        // broadcasts arrive only while the activity is in front.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                    // The list fragment is passed as the peer-list listener that receives the new
                    // peers.
                    manager.requestPeers(channel, getListFragment());
                } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    // A connected group asks for connection info, which the detail fragment
                    // receives as the listener; a missing or disconnected network info resets the
                    // details.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        manager.requestConnectionInfo(channel, getDetailFragment());
                    } else {
                        hideDetails();
                    }
                } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                    WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    // Refreshes the list fragment's entry for this device, e.g. after a rename
                    // succeeds.
                    if (device != null) getListFragment().updateThisDevice(device);
                } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                    // A missing extra reads as -1 and is treated like disabled, so the toast shows
                    // in that case too.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        showToastLong(getString(R.string.p2p_unavailable));
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null guard is needed because receiver exists only after setUpViewAndData has run.
        if (receiver != null) registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Both connections are unbound whichever role was used, and super runs last.
        if (serviceServerConn != null) serviceServerConn.unbind();
        if (serviceClientConn != null) serviceClientConn.unbind();
        super.onDestroy();
    }

    private DeviceListFragment getListFragment() {
        // Both fragments are looked up by id on every call, so the result is null when that id is
        // not in the current layout.
        return (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
    }

    private DeviceDetailFragment getDetailFragment() {
        return (DeviceDetailFragment) getFragmentManager().findFragmentById(R.id.frag_detail);
    }

    /** 发现设备 */
    public void directDiscover() {
        // The list fragment is told first, then platform discovery starts; its callbacks only
        // report status, and the peers themselves arrive through the PEERS_CHANGED broadcast.
        getListFragment().startDiscovery();
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                getListFragment().sendMessage(getString(R.string.p2p_discover_started));
            }

            @Override
            public void onFailure(int reason) {
                // A failed start counts as finished discovery, and the numeric reason is appended
                // to the shown message.
                setDiscoverFinished(true);
                getListFragment().sendMessage(getString(R.string.p2p_discover_failed) + reason);
            }
        });
    }

    /** 重命名本机设备（隐藏接口 WifiP2pManager.setDeviceName），名称也作为聊天用户名 */
    public void renameDevice(String name) {
        final EditText editText = new EditText(this);
        editText.setText(name);
        new AlertDialog.Builder(this).setTitle(R.string.p2p_rename_device).setView(editText)
                .setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = editText.getText().toString().trim();
                        // A name that is empty after trimming closes the dialog without any
                        // change.
                        if (newName.length() == 0) return;
                        try {
                            // setDeviceName is looked up by reflection with channel, name and
                            // listener parameters; if lookup or invoke fails, the exception is
                            // only logged.
                            Method method = manager.getClass().getMethod("setDeviceName", WifiP2pManager.Channel.class,
                                    String.class, WifiP2pManager.ActionListener.class);
                            method.invoke(manager, channel, newName, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                    // Only a rename the framework confirms is saved as the chat
                                    // user name.
                                    SettingsUtil.setUsername(WiFiDirectActivity.this, newName);
                                }

                                @Override
                                public void onFailure(int reason) {
                                    showToastLong(getString(R.string.p2p_failed));
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.exception(TAG, e);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void connect(WifiP2pConfig config) {
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // 连接结果通过 WIFI_P2P_CONNECTION_CHANGED_ACTION 广播返回
            }

            @Override
            public void onFailure(int reason) {
                // A refused connect closes the detail fragment's progress dialog, if any, and
                // shows a toast.
                DeviceDetailFragment detail = getDetailFragment();
                if (detail != null) detail.dismissProgressDialog();
                showToastLong(getString(R.string.p2p_failed));
            }
        });
    }

    @Override
    public void hideDetails() {
        DeviceDetailFragment detail = getDetailFragment();
        // Resetting needs the fragment's view, so it is skipped while that view does not exist.
        if (detail != null && detail.getView() != null) detail.resetView();
    }

    @Override
    public void showDetails(WifiP2pDevice device) {
        getDetailFragment().showDetails(device);
    }

    @Override
    public void onChannelDisconnected() {
        showToastLong(getString(R.string.p2p_unavailable));
    }

    /** 发送聊天命令；disconnectWifi 时同时断开WiFi直连，并停止本机身份的service */
    public void sendChatMsg(String msg) {
        if (groupOwner) {
            // Both roles send the same CHAT_MESSAGE_SEND command, with the text under the key
            // chatInfos.
            serviceServerConn.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", msg);
        } else {
            serviceClientConn.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", msg);
        }
        // The command goes out before teardown; then the group is removed with no result listener,
        // the details reset, and only this role's service is stopped.
        if ("disconnectWifi".equals(msg)) {
            manager.removeGroup(channel, null);
            hideDetails();
            if (groupOwner) serviceServerConn.stop(); else serviceClientConn.stop();
        }
    }

    public void setDiscoverFinished(boolean discoverFinished) {
        this.discoverFinished = discoverFinished;
    }

    public boolean isDiscoverFinished() {
        return discoverFinished;
    }

    public void setGroupOwner(boolean groupOwner) {
        this.groupOwner = groupOwner;
    }

    public ServerServiceConnection getServiceServerConn() {
        return serviceServerConn;
    }

    public ClientServiceConnection getServiceClientConn() {
        return serviceClientConn;
    }
}
