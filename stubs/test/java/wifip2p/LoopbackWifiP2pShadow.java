/*
 * Stand-in for Wi-Fi Direct (a Robolectric shadow of WifiP2pManager; these machines have no P2P radio):
 * discovery finds one peer, the app's other side on this machine; connecting to it forms a group whose
 * owner address is the loopback address, with this device as the owner or as a member (setGroupOwner);
 * removeGroup ends it; setDeviceName renames this device. Each change is announced with the framework's
 * sticky WIFI_P2P_* broadcasts, and each channel the app opens gets the current group's info, as a
 * device does.
 */
package wifip2p;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(WifiP2pManager.class)
public class LoopbackWifiP2pShadow extends ShadowWifiP2pManager {
    public static final String PEER_NAME = "Loopback peer";
    public static final String PEER_ADDRESS = "02:00:00:00:00:01";
    private static boolean groupOwner = true;
    private static String thisName = "本机";
    private static boolean connected;
    private static WifiP2pInfo group; // the current group's info, for every channel
    private static Context application;
    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        groupOwner = true;
        thisName = "本机";
        connected = false;
        group = null;
    }

    /** The role this device takes in the group formed by connect. */
    public static void setGroupOwner(boolean owner) {
        groupOwner = owner;
    }

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        this.context = context.getApplicationContext();
        if (application != this.context) {
            // a new application (a new test): the P2P state starts over
            reset();
            application = this.context;
        }
        WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
        if (group != null) setConnectionInfo(channel, group);
        Intent state = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        this.context.sendStickyBroadcast(state);
        announceThisDevice();
        announceConnection(channel);
        return channel;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSuccess();
                context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList list = new WifiP2pDeviceList();
        WifiP2pDevice peer = device(PEER_NAME, PEER_ADDRESS);
        // the peer stays listed as available: the app saves connected peers with Gson, which cannot
        // read Robolectric's instrumented framework objects on this JVM
        peer.status = WifiP2pDevice.AVAILABLE;
        ReflectionHelpers.callInstanceMethod(list, "update", ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, peer));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(list);
            }
        });
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        connected = true;
        group = new WifiP2pInfo();
        group.groupFormed = true;
        group.isGroupOwner = groupOwner;
        group.groupOwnerAddress = InetAddress.getLoopbackAddress();
        setConnectionInfo(channel, group);
        super.connect(channel, config, listener);
        announceThisDevice();
        announceConnection(channel);
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        connected = false;
        group = null;
        setConnectionInfo(channel, new WifiP2pInfo());
        super.removeGroup(channel, listener);
        announceThisDevice();
        announceConnection(channel);
    }

    @Implementation
    protected void setDeviceName(WifiP2pManager.Channel channel, String name, final WifiP2pManager.ActionListener listener) {
        thisName = name;
        announceThisDevice();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSuccess();
            }
        });
    }

    private WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = connected ? WifiP2pDevice.CONNECTED : WifiP2pDevice.AVAILABLE;
        return device;
    }

    private void announceThisDevice() {
        context.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device(thisName, "02:00:00:00:00:00")));
    }

    private void announceConnection(WifiP2pManager.Channel channel) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        context.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, networkInfo));
    }
}
