/*
 * Lists discovered Wi-Fi P2P peers and shows this device's own name and status. onPeersAvailable
 * replaces the whole list with the latest discovery result, saves connected peers to
 * WifiDirectConnedInfo and closes the discovery dialog. addPeers later merges saved peers back
 * without duplicating addresses. Clicking a row marks it selected and asks the activity to show
 * its details. Tapping this device's icon starts a new discovery, and a long press renames it. The
 * hosting activity must be a WiFiDirectActivity that also implements DeviceActionListener, since
 * both casts are made.
 */
package com.dorlara.fileTransfer.wifidirect;

import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlara.fileTransfer.bean.WifiDirectConnedInfo;
import com.dorlara.filemanager.R;

import app.device.SettingsUtil;
import app.log.LogUtil;
import app.ui.DiscoverDialog;

import model.PeerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceListFragment extends ListFragment implements WifiP2pManager.PeerListListener, View.OnClickListener, View.OnLongClickListener {
	private static String TAG = "DeviceListFragment";
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<PeerItem> peers = new ArrayList();
	DiscoverDialog discoveryDialog = null;
	View rootView = null;
	/**
	 * Null until updateThisDevice runs; addPeers and the detail fragment's connect check read its
	 * status.
	 */
	private WifiP2pDevice thisDevice;

	/**
	 * Implemented by the hosting activity; both fragments reach it by casting getActivity.
	 */
	public interface DeviceActionListener {
		void connect(WifiP2pConfig wifiP2pConfig);

		void hideDetails();

		void showDetails(WifiP2pDevice wifiP2pDevice);
	}

	private class PeerListAdapter extends ArrayAdapter<PeerItem> {
		private List<PeerItem> items;

		public PeerListAdapter(Context context, int textViewResourceId, List<PeerItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		public void setSelectedPosition(int position) {
			// Leaves exactly the clicked row selected: with four rows and position 2, rows 0, 1
			// and 3 are cleared. A position outside the list clears every row.
			for (int i = 0; i < this.items.size(); i++) {
				PeerItem item = this.items.get(i);
				if (i == position) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
				this.items.set(i, item);
			}
			notifyDataSetChanged();
		}

		public View getView(int position, View v, ViewGroup parent) {
			View v2 = v;
			// Recycled row views are reused; a new row is inflated only when none is passed in.
			if (v2 == null) {
				v2 = ((LayoutInflater) DeviceListFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_devices, null);
			}
			PeerItem item = this.items.get(position);
			if (item != null) {
				v2.findViewById(R.id.itemLL).setSelected(item.isSelected());
				Button icon = (Button) v2.findViewById(android.support.v4.R.id.icon);
				TextView top = (TextView) v2.findViewById(R.id.device_name);
				TextView bottom = (TextView) v2.findViewById(R.id.device_details);
				if (icon != null) {
					// The icon shows the first character of the device name, uppercased in the
					// default locale.
					icon.setText(this.items.get(position).getDevice().deviceName.substring(0, 1).toUpperCase(Locale.getDefault()));
				}
				if (top != null) {
					top.setText(this.items.get(position).getDevice().deviceName);
				}
				if (bottom != null) {
					bottom.setText(DeviceListFragment.this.getPeerStatusText(this.items.get(position).getDevice().status));
				}
			}
			return v2;
		}
	}

	/**
	 * Any status other than WifiP2pDevice's five is shown as unknown.
	 */
	private String getPeerStatusText(int status) {
		LogUtil.debug(TAG, "Peer status :" + status);
		// Maps the five WifiP2pDevice status constants to localized labels.
		switch (status) {
			case WifiP2pDevice.CONNECTED:
				return getActivity().getString(R.string.p2p_connected);
			case WifiP2pDevice.INVITED:
				return getActivity().getString(R.string.p2p_invited);
			case WifiP2pDevice.FAILED:
				return getActivity().getString(R.string.p2p_failed);
			case WifiP2pDevice.AVAILABLE:
				return getActivity().getString(R.string.p2p_available);
			case WifiP2pDevice.UNAVAILABLE:
				return getActivity().getString(R.string.p2p_unavailable);
			default:
				return getActivity().getString(R.string.p2p_unknown);
		}
	}

	public void clearPeers() {
		// Details are hidden as well, since the selected peer is no longer in the list.
		this.peers.clear();
		((PeerListAdapter) getListAdapter()).notifyDataSetChanged();
		((DeviceActionListener) getActivity()).hideDetails();
	}

	public WifiP2pDevice getDevice() {
		return this.thisDevice;
	}

	public void startDiscovery() {
		// A dialog still showing is dismissed so only one discovery dialog exists.
		if (this.discoveryDialog != null && this.discoveryDialog.isShown()) {
			this.discoveryDialog.dismissDialog();
		}
		this.discoveryDialog = new DiscoverDialog(getActivity());
		try {
			// Errors from showing the dialog or setting its listener are printed and otherwise
			// ignored.
			this.discoveryDialog.show2();
			this.discoveryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog counts as finishing discovery.
					DeviceListFragment.this.discoveryDialog.setShown(false);
					((WiFiDirectActivity) DeviceListFragment.this.getActivity()).setDiscoverFinished(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adds devices not yet listed, only while this device is connected.
	public void addPeers(final List<WifiP2pDevice> list) {
		// Duplicates are matched by deviceAddress. A repeated address inside list is also added
		// only once, because the first copy is already in peers when the second is checked.
		if (this.thisDevice.status == WifiP2pDevice.CONNECTED) {
			// The list is changed and the adapter notified on the UI thread, so this can be called from any thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					for (WifiP2pDevice device : list) {
						boolean listed = false;
						for (PeerItem peer : DeviceListFragment.this.peers) {
							if (device.deviceAddress.equals(peer.getDevice().deviceAddress)) {
								listed = true;
								break;
							}
						}
						if (!listed) {
							PeerItem peerItem = new PeerItem();
							peerItem.setDevice(device);
							DeviceListFragment.this.peers.add(peerItem);
						}
					}
					((PeerListAdapter) DeviceListFragment.this.getListAdapter()).notifyDataSetChanged();
				}
			});
		}
	}

	public void sendMessage(String msg) {
		LogUtil.debug("devtag", "msg==" + msg);
		// Messages are shown only while the discovery dialog is visible; otherwise they are just
		// logged.
		if (this.discoveryDialog != null && this.discoveryDialog.isShown()) {
			this.discoveryDialog.showMessage(msg);
		}
	}

	public void updateThisDevice(WifiP2pDevice device) {
		// rootView must already be inflated. The device is kept for getDevice and the long-press
		// rename.
		this.thisDevice = device;
		Button icon = (Button) this.rootView.findViewById(android.support.v4.R.id.icon);
		icon.setText(device.deviceName.substring(0, 1).toUpperCase(Locale.getDefault()));
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		((TextView) this.rootView.findViewById(R.id.my_name)).setText(device.deviceName);
		((TextView) this.rootView.findViewById(R.id.my_status)).setText(getPeerStatusText(device.status));
		// The device name is also stored as the app's username.
		SettingsUtil.setUsername(getActivity(), device.deviceName);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new PeerListAdapter(getActivity(), R.layout.row_devices, this.peers));
	}

	/**
	 * The finished flag is cleared before discovery restarts.
	 */
	public void onClick(View v) {
		WiFiDirectActivity activity = (WiFiDirectActivity) getActivity();
		activity.setDiscoverFinished(false);
		activity.directDiscover();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.device_list, null);
		return this.rootView;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		PeerListAdapter adapter = (PeerListAdapter) getListAdapter();
		// The row is marked selected before its device is handed to the activity.
		adapter.setSelectedPosition(position);
		((DeviceActionListener) getActivity()).showDetails(adapter.getItem(position).getDevice());
	}

	public boolean onLongClick(View v) {
		((WiFiDirectActivity) getActivity()).renameDevice(getDevice().deviceName);
		// Returning true consumes the long press, so the icon's click handler does not also start
		// discovery.
		return true;
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		// Arriving results end the discovery dialog.
		if (this.discoveryDialog != null && this.discoveryDialog.isShown()) {
			discoveryDialog.dismissDialog();
		}
		LogUtil.debug(TAG, "peerList size = " + peers.getDeviceList().size());
		// Each result fully replaces the list, so peers no longer reported disappear and selection
		// marks are lost.
		this.peers.clear();
		for (WifiP2pDevice device : peers.getDeviceList()) {
			PeerItem item = new PeerItem();
			item.setDevice(device);
			this.peers.add(item);
		}
		// Connected peers are saved so onConnectionInfoAvailable can merge them back
		// through addPeers.
		Iterator<PeerItem> iterator = this.peers.iterator();
		while (iterator.hasNext()) {
			PeerItem item = iterator.next();
			if (item.getDevice().status == WifiP2pDevice.CONNECTED) {
				WifiDirectConnedInfo.getInstance(getActivity()).saveConnedDevice(getActivity(), item.getDevice());
			}
		}
		((PeerListAdapter) getListAdapter()).notifyDataSetChanged();
		((WiFiDirectActivity) getActivity()).setDiscoverFinished(true);
		((DeviceActionListener) getActivity()).hideDetails();
		// With no peers, the finished flag set just above is turned back to false.
		if (this.peers.size() == 0) {
			LogUtil.debug(TAG, "No devices found");
			((WiFiDirectActivity) getActivity()).setDiscoverFinished(false);
		}
	}
}
