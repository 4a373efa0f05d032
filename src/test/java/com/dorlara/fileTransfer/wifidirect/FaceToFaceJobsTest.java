package com.dorlara.fileTransfer.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlara.common.LaunchState;
import com.dorlara.fileTransfer.bean.ChatMsgEntity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.wifidirect.service.ServerService;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.Face2FaceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import adapter.MainPagerAdapter;
import app.connection.ClientServiceConnection;
import app.device.SettingsUtil;
import host.Host;
import wifip2p.LoopbackWifiP2pShadow;

/** Wi-Fi Direct connect from the face-to-face page, then chat and file transfer between the group owner (the page) and a member (ClientService) over loopback. */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceJobsTest {
    private Host host;
    private MainActivity main;
    private Face2FaceFragment page;
    private ClientServiceConnection member;
    private final List<Message> memberMessages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = Host.install();
        LaunchState.setState(2);
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainPagerAdapter pager = main.getmSectionsPagerAdapter();
        int pos = pager.positionOf(MainPagerAdapter.section4Title);
        main.switchFragment(pos);
        host.settle();
        page = (Face2FaceFragment) pager.getItem(pos);
    }

    @After
    public void tearDown() {
        if (member != null) member.stop();
        if (page.getServiceServerConn() != null && page.isGroupOwner()) {
            // disconnecting shuts the chat server down (port 9898 is free again)
            page.getServiceServerConn().sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "disconnectWifi");
            host.waitFor(500);
            page.getServiceServerConn().stop();
        }
        host.settle();
    }

    /** Opens the Wi-Fi Direct screen from the page's menu, discovers the loopback peer and connects as group owner. */
    private WiFiDirectActivity connectAsOwner() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect));
        host.settle();
        WiFiDirectActivity p2p = (WiFiDirectActivity) host.top();
        p2p.findViewById(R.id.icon).performClick();
        host.settle();
        ListView peers = p2p.findViewById(android.R.id.list);
        assertEquals(1, peers.getAdapter().getCount());
        peers.performItemClick(peers.getAdapter().getView(0, null, peers), 0, 0);
        host.settle();
        assertEquals(LoopbackWifiP2pShadow.PEER_ADDRESS, ((android.widget.TextView) p2p.findViewById(R.id.device_address)).getText().toString());
        p2p.findViewById(R.id.btn_connect).performClick();
        for (int i = 0; i < 50 && host.top() != main; i++) host.waitFor(100);
        return p2p;
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    private boolean pageShows(String text) {
        ListView list = page.getChatContentLV();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMsgEntity e = (ChatMsgEntity) list.getAdapter().getItem(i);
            if (text.equals(e.getText())) return true;
        }
        return false;
    }

    private boolean memberGot(String type, String content) {
        for (Message m : memberMessages) if (type.equals(m.getType()) && m.getContent() != null && m.getContent().contains(content)) return true;
        return false;
    }

    private static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + 7);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
        return f;
    }

    private static boolean sameFile(File a, File b) throws Exception {
        return b.exists() && b.length() == a.length() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    private void startMember(final String memberSaveDir) {
        member = new ClientServiceConnection(main);
        member.setSocketServerIp("127.0.0.1");
        member.setListener(text -> {
            try {
                Message m = new Message(text);
                memberMessages.add(m);
                // the member's user chooses the folder when the owner's files come in
                if ("type_system_local".equals(m.getType()) && m.getContent().contains("transferFileSocketCreated")) {
                    member.sendMessage(R.id.RECEIVE_FILE_SAVE_PATH, "savePath", memberSaveDir);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        member.startAndBind();
        waitFor(() -> memberGot("type_login_logout", "login_succ"));
    }

    @Test
    public void discoverConnectAndRename() {
        WiFiDirectActivity p2p = connectAsOwner();
        assertTrue(p2p.isFinishing() || p2p.isDestroyed());
        assertNotNull(host.service(ServerService.class));
        assertEquals(main, host.top());
        assertTrue(page.isGroupOwner());

        // rename this device from the Wi-Fi Direct screen
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect));
        host.settle();
        WiFiDirectActivity again = (WiFiDirectActivity) host.top();
        again.findViewById(R.id.icon).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("我的手机");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("我的手机", SettingsUtil.getUsername(main));
        assertEquals("我的手机", ((android.widget.TextView) again.findViewById(R.id.my_name)).getText().toString());
    }

    @Test
    public void chatAndFilesBothWays() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File memberDir = new File(root, "member");
        File ownerDir = new File(root, "owner");
        memberDir.mkdirs();
        ownerDir.mkdirs();
        SettingsUtil.setRecFilePath(main, ownerDir.getAbsolutePath());
        connectAsOwner();
        startMember(memberDir.getAbsolutePath());

        page.sendChatMsg("你好，组员");
        waitFor(() -> memberGot("type_chat", "你好，组员"));
        member.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "{\"username\":\"m\",\"chatContent\":\"你好，组长\"}");
        waitFor(() -> pageShows("你好，组长"));

        final File fromOwner = write(new File(root, "out/photo.jpg"), 300000);
        page.setSendPaths(new ArrayList<>(Arrays.asList(fromOwner.getAbsolutePath())));
        waitFor(() -> { try { return sameFile(fromOwner, new File(memberDir, "photo.jpg")); } catch (Exception e) { return false; } });
        waitFor(() -> memberGot("type_file_transfer", "transferDone"));
        waitFor(() -> page.getTransferringFileEntity() == null);

        final File fromMember = write(new File(root, "memberout/notes.txt"), 70000);
        member.sendMessageList(R.id.TRANSFER_FILE_SEND, "filePaths", new ArrayList<>(Arrays.asList(fromMember.getAbsolutePath())));
        waitFor(() -> { try { return sameFile(fromMember, new File(ownerDir, "notes.txt")); } catch (Exception e) { return false; } });
    }

    @Test
    public void sendImageToGroupOwner() throws Exception {
        final File image = write(new File(Environment.getExternalStorageDirectory(), "pic/a.jpg"), 40000);
        try (java.net.ServerSocket owner = new java.net.ServerSocket(8988, 1, java.net.InetAddress.getLoopbackAddress())) {
            owner.setSoTimeout(5000);
            main.startService(new Intent(main, FileTransferService.class).setAction("com.example.android.wifidirect.SEND_FILE")
                    .putExtra("file_url", android.net.Uri.fromFile(image).toString())
                    .putExtra("go_host", "127.0.0.1").putExtra("go_port", 8988));
            host.settle();
            try (java.net.Socket s = owner.accept()) {
                s.setSoTimeout(5000);
                java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = s.getInputStream().read(buf)) != -1; ) got.write(buf, 0, n);
                assertArrayEquals(Files.readAllBytes(image.toPath()), got.toByteArray());
            }
        }
    }
}
