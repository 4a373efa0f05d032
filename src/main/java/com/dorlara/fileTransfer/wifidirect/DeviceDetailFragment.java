/*
 * Shows the details of one selected Wi-Fi P2P peer and drives connecting to it and sending a
 * picked image to it. showDetails stores the peer that the connect button later turns into a
 * push-button WifiP2pConfig, which it hands to the hosting activity. When the framework reports
 * connection info, onConnectionInfoAvailable keeps it in info, records this device's group-owner
 * role and starts either the activity's server or client service connection. onActivityResult then
 * reads info to send the picked file through FileTransferService. onCreateView must run first,
 * since every other method reads rootView.
 */
package com.dorlara.fileTransfer.wifidirect;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.fileTransfer.bean.WifiDirectConnedInfo;
import com.dorlara.filemanager.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.device.SettingsUtil;
import app.log.LogUtil;

public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {
	/**
	 * Static, so the static stream helpers can log with it.
	 */
	private static String TAG = "DeviceDetailFragment";
	private View rootView = null;
	/**
	 * Set only by onConnectionInfoAvailable; onActivityResult reads its groupOwnerAddress, so
	 * connection info must have arrived before a file is sent.
	 */
	private WifiP2pInfo info;
	ProgressDialog progressDialog = null;
	/**
	 * Set by showDetails; the connect button reads its address and name.
	 */
	private WifiP2pDevice device;

	// Copies all bytes from in to out, then closes both streams.
	public static boolean copyStream(InputStream in, OutputStream out) {
		// Copies in 1024-byte chunks; read returns the byte count, or -1 at end of stream, which
		// ends the loop.
		byte[] buf = new byte[1024];
		try {
			while (true) {
				int read = in.read(buf);
				if (read == -1) {
					break;
				}
				out.write(buf, 0, read);
			}
			// On success out is closed before in, so buffered output is flushed before the method
			// returns true.
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			LogUtil.debug(TAG, e.toString());
			closeQuietly(out);
			closeQuietly(in);
			return false;
		}
	}

	/**
	 * Close errors are logged rather than thrown, so a failure closing out still lets copyStream
	 * go on to close in.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			LogUtil.debug(TAG, e.toString());
		}
	}

	public void dismissProgressDialog() {
		// The dialog is created lazily by showConnectionDialog or the connect button, so it may
		// still be null here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Puts the panel back in its pre-connection state: connect visible, disconnect and send
	 * hidden, all texts blank, then the whole fragment view hidden.
	 */
	public void resetView() {
		rootView.findViewById(R.id.btn_connect).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btn_disconnect).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.device_address)).setText(R.string.empty);
		((TextView) rootView.findViewById(R.id.device_info)).setText(R.string.empty);
		((TextView) rootView.findViewById(R.id.group_owner)).setText(R.string.empty);
		((TextView) rootView.findViewById(R.id.status_text)).setText(R.string.empty);
		rootView.findViewById(R.id.btn_start_client).setVisibility(View.GONE);
		this.getView().setVisibility(View.GONE);
	}

	public void showConnectionDialog() {
		// Does nothing if a dialog is already up, so repeated connection callbacks don't stack
		// dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		LogUtil.debug(TAG, "---------- showConnectionDialog");
		// The dialog is built on the UI thread; the last two arguments make it indeterminate and
		// cancelable.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(DeviceDetailFragment.this.getActivity(), DeviceDetailFragment.this.getActivity().getString(R.string.connecting_title), DeviceDetailFragment.this.getActivity().getString(R.string.connecting), true, true);
			}
		});
	}

	public void showDetails(WifiP2pDevice wifiP2pDevice) {
		LogUtil.debug(TAG, "showDetails(WifiP2pDevice device) is called!");
		// The detail panel is visible only when the debug setting is on.
		if (SettingsUtil.isDebug(this.getActivity())) {
			rootView.findViewById(R.id.detailInfoLL).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.detailInfoLL).setVisibility(View.GONE);
		}
		this.device = wifiP2pDevice;
		this.getView().setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.device_address)).setText(wifiP2pDevice.deviceAddress);
		((TextView) rootView.findViewById(R.id.device_info)).setText(wifiP2pDevice.toString());
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns no intent when it is cancelled
		if (data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		((TextView) this.rootView.findViewById(R.id.status_text)).setText("Sending: " + uri);
		LogUtil.debug(TAG, "Intent----------- " + uri);
		Intent serviceIntent = new Intent(getActivity(), FileTransferService.class);
		serviceIntent.setAction(FileTransferService.ACTION_SEND_FILE);
		// Extras passed to the service: the file URI as text, the group owner's host address and
		// the fixed port 8988.
		serviceIntent.putExtra("file_url", uri.toString());
		serviceIntent.putExtra("go_host", info.groupOwnerAddress.getHostAddress());
		serviceIntent.putExtra("go_port", 8988);
		getActivity().startService(serviceIntent);
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
		LogUtil.debug("DeviceDetailFragment", "onConnectionInfoAvailable(final WifiP2pInfo info) is called!");
		// Peers that onPeersAvailable saved as connected are merged back into the list; addPeers
		// ignores them unless this device is connected.
		WifiDirectConnedInfo instance = WifiDirectConnedInfo.getInstance(getActivity());
		((DeviceListFragment) getActivity().getFragmentManager().findFragmentById(R.id.frag_list)).addPeers(instance.getDeviceList());
		this.info = p2pInfo;
		getView().setVisibility(View.VISIBLE);
		TextView view = (TextView) this.rootView.findViewById(R.id.group_owner);
		StringBuilder groupOwnerText = new StringBuilder().append(getResources().getString(R.string.group_owner_text));
		String yesOrNo;
		// The group-owner line reads as the label followed by yes or no.
		if (p2pInfo.isGroupOwner) {
			yesOrNo = getResources().getString(R.string.yes);
		} else {
			yesOrNo = getResources().getString(R.string.no);
		}
		view.setText(groupOwnerText.append(yesOrNo).toString());
		view = (TextView) this.rootView.findViewById(R.id.device_info);
		// The owner address is shown only when the info carries one.
		if (p2pInfo.groupOwnerAddress != null) {
			view.setText(new StringBuilder("Group Owner IP - ").append(p2pInfo.groupOwnerAddress.getHostAddress()).toString());
		}
		// Three cases: group formed and this device owns it starts the server side; group formed
		// otherwise starts the client side; no group starts neither.
		if (p2pInfo.groupFormed && p2pInfo.isGroupOwner) {
			WiFiDirectActivity activity = (WiFiDirectActivity) getActivity();
			activity.setGroupOwner(true);
			// startAndBind runs in both branches; the connecting dialog appears only when the
			// service is not yet running.
			if (activity.getServiceServerConn().isRunning()) {
				activity.getServiceServerConn().startAndBind();
			} else {
				showConnectionDialog();
				activity.getServiceServerConn().startAndBind();
			}
		} else if (p2pInfo.groupFormed) {
			WiFiDirectActivity activity = (WiFiDirectActivity) getActivity();
			activity.setGroupOwner(false);
			// The client must know the group owner's IP before it starts.
			activity.getServiceClientConn().setSocketServerIp(p2pInfo.groupOwnerAddress.getHostAddress());
			if (activity.getServiceClientConn().isRunning()) {
				activity.getServiceClientConn().startAndBind();
			} else {
				showConnectionDialog();
				activity.getServiceClientConn().startAndBind();
			}
		}
		// Once connection info arrives, disconnect replaces connect.
		this.rootView.findViewById(R.id.btn_connect).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.btn_disconnect).setVisibility(View.VISIBLE);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's view.
		this.rootView = inflater.inflate(R.layout.device_detail, null);
		this.rootView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This device already connected: a second connection is not started.
				if (((DeviceListFragment) DeviceDetailFragment.this.getActivity().getFragmentManager().findFragmentById(R.id.frag_list)).getDevice().status == WifiP2pDevice.CONNECTED) {
					((WiFiDirectActivity) DeviceDetailFragment.this.getActivity()).showToastLong(DeviceDetailFragment.this.getActivity().getString(R.string.connected));
					return;
				}
				WifiP2pConfig config = new WifiP2pConfig();
				// Push-button WPS, so no PIN is exchanged.
				config.deviceAddress = DeviceDetailFragment.this.device.deviceAddress;
				config.wps.setup = WpsInfo.PBC;
				// Any open dialog is dismissed first so only one connecting dialog is shown at a
				// time.
				if (DeviceDetailFragment.this.progressDialog != null && DeviceDetailFragment.this.progressDialog.isShowing()) {
					DeviceDetailFragment.this.progressDialog.dismiss();
				}
				// The message names the peer being connected to.
				DeviceDetailFragment.this.progressDialog = ProgressDialog.show(DeviceDetailFragment.this.getActivity(), DeviceDetailFragment.this.getActivity().getString(R.string.connecting_title), DeviceDetailFragment.this.getActivity().getString(R.string.connecting) + DeviceDetailFragment.this.device.deviceName, true, true);
				((DeviceListFragment.DeviceActionListener) DeviceDetailFragment.this.getActivity()).connect(config);
			}
		});
		// Disconnect sends a "disconnectWifi" chat message through the activity rather than
		// removing the group here.
		this.rootView.findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WiFiDirectActivity) DeviceDetailFragment.this.getActivity()).sendChatMsg("disconnectWifi");
			}
		});
		this.rootView.findViewById(R.id.btn_start_client).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens an image picker with request code 20; onActivityResult handles any
				// returned URI without checking the code.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				DeviceDetailFragment.this.startActivityForResult(intent, 20);
			}
		});
		return this.rootView;
	}
}
