package com.dorlara.fileTransfer.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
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

/** Wi-Fi Direct connect from the face-to-face page, then chat and file transfer over loopback: the page as group owner with a member (ClientService),
 * and the page as member with an owner (ServerService run outside the host, as on another device). */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceJobsTest {
    private Host host;
    private MainActivity main;
    private Face2FaceFragment page;
    /**
     * The far side's client connection in owner tests; in pageAsMember it is set to the page's own
     * client connection so tearDown stops that one.
     */
    private ClientServiceConnection member;
    /**
     * Messenger to the ServerService run as the far device; null unless startOwner ran, which
     * tearDown checks before sending it the disconnect text.
     */
    private Messenger owner;
    /**
     * A copy-on-write list, so the polling loops can iterate it while service callbacks append to
     * it.
     */
    private final List<Message> memberMessages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = Host.install();
        LaunchState.setState(2);
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainPagerAdapter pager = main.getmSectionsPagerAdapter();
        // The section is found by its title rather than by a fixed index.
        int pos = pager.positionOf(MainPagerAdapter.section4Title);
        main.switchFragment(pos);
        // Settles before getItem so the switched-to fragment has been attached and has built its
        // view.
        host.settle();
        page = (Face2FaceFragment) pager.getItem(pos);
    }

    @After
    public void tearDown() {
        // Finishes at most three activities stacked above main, such as a Wi-Fi Direct screen left
        // open when a connect did not return.
        for (int i = 0; i < 3 && host.top() != main; i++) { host.top().finish(); host.settle(); }
        if (member != null) member.stop();
        // The owner is asked to disconnect with the same chat text its screen would send, which
        // lets the page side see the exit.
        if (owner != null) send(owner, R.id.CHAT_MESSAGE_SEND, "chatInfos", "disconnectWifi");
        // Only when the page is group owner does its server connection run the chat server that
        // has to be shut down.
        if (page.getServiceServerConn() != null && page.isGroupOwner()) {
            // disconnecting shuts the chat server down (port 9898 is free again)
            page.getServiceServerConn().sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "disconnectWifi");
            // The pause gives the server time to handle the disconnect text before its binding is
            // stopped.
            host.waitFor(500);
            page.getServiceServerConn().stop();
        }
        host.settle();
    }

    /** Opens the Wi-Fi Direct screen from the page's menu, discovers the loopback peer and connects as group owner or member. */
    private WiFiDirectActivity connect(boolean asOwner) {
        // The menu item opens WiFiDirectActivity, which is then taken from the top of the host's
        // stack.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect));
        host.settle();
        return connect((WiFiDirectActivity) host.top(), asOwner);
    }

    private WiFiDirectActivity connect(WiFiDirectActivity p2p, boolean asOwner) {
        // The wanted role goes to the loopback shadow before discovery and the connect click.
        LoopbackWifiP2pShadow.setGroupOwner(asOwner);
        p2p.findViewById(R.id.icon).performClick();
        host.settle();
        ListView peers = p2p.findViewById(android.R.id.list);
        // Loopback discovery must list exactly one peer, so the click below always selects row 0.
        assertEquals(1, peers.getAdapter().getCount());
        // The row view comes from the adapter so the item click carries a real view; the detail
        // pane then shows the peer's address.
        peers.performItemClick(peers.getAdapter().getView(0, null, peers), 0, 0);
        host.settle();
        assertEquals(LoopbackWifiP2pShadow.PEER_ADDRESS, ((android.widget.TextView) p2p.findViewById(R.id.device_address)).getText().toString());
        p2p.findViewById(R.id.btn_connect).performClick();
        // Waits up to 50 rounds for the Wi-Fi Direct screen to close itself and leave main on top;
        // nothing is asserted here, so callers check the outcome.
        for (int i = 0; i < 50 && host.top() != main; i++) host.waitFor(100);
        return p2p;
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        // Polls up to 100 rounds and stops early once the condition holds; the final assert
        // re-checks it, so a timeout fails with the latest state.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    private List<ChatMsgEntity> rows() {
        List<ChatMsgEntity> rows = new ArrayList<>();
        // Reads the entities through the chat list's adapter, so the checks see exactly what the
        // page displays.
        for (int i = 0; i < page.getChatContentLV().getAdapter().getCount(); i++) rows.add((ChatMsgEntity) page.getChatContentLV().getAdapter().getItem(i));
        return rows;
    }

    private boolean pageShows(String text) {
        for (ChatMsgEntity e : rows()) if (text.equals(e.getText())) return true;
        return false;
    }

    private boolean rowDone(String name) {
        // Rows of type 1 carry a transfer entity; a match needs that file's progress at 100.
        for (ChatMsgEntity e : rows()) if (e.getType() == 1 && name.equals(e.getChatTransferFileEntity().getFilename()) && e.getChatTransferFileEntity().getPro() == 100) return true;
        return false;
    }

    private boolean memberGot(String type, String content) {
        // Matches by substring because contents can be JSON or longer texts; rows with null
        // content are skipped.
        for (Message m : memberMessages) if (type.equals(m.getType()) && m.getContent() != null && m.getContent().contains(content)) return true;
        return false;
    }

    private static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Fills each byte with i * 31 + 7 cut to a byte (7, 38, 69, ...), so a copy shifted or
        // truncated by even one byte fails the comparison.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + 7);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
        return f;
    }

    private void waitForCopy(File sent, File got) {
        // The length check comes first so a partly written copy is not read in full; an I/O error
        // while the file is still being written counts as not yet done.
        waitFor(() -> { try { return got.exists() && got.length() == sent.length() && Arrays.equals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath())); } catch (Exception e) { return false; } });
    }

    private void startMember(final String memberSaveDir) {
        member = new ClientServiceConnection(main);
        // The member connects over loopback to the chat server the page started as owner.
        member.setSocketServerIp("127.0.0.1");
        // Each text the service hands the member's screen is recorded; when it reports the
        // transfer socket, the member answers with its save folder.
        member.setListener(text -> received(text, () -> member.sendMessage(R.id.RECEIVE_FILE_SAVE_PATH, "savePath", memberSaveDir)));
        member.startAndBind();
        // Callers proceed only once the member has logged in to the server.
        waitFor(() -> memberGot("type_login_logout", "login_succ"));
    }

    /** Records what the other side's service tells its screen; its user picks the folder when files come in. */
    private void received(String text, Runnable chooseFolder) {
        try {
            // Message parses the raw text; a parse failure is rethrown unchecked because the
            // callbacks cannot throw checked exceptions.
            Message m = new Message(text);
            memberMessages.add(m);
            // The folder is chosen only for the local system message that reports the transfer
            // socket, as the other side's user would when a file arrives.
            if ("type_system_local".equals(m.getType()) && m.getContent().contains("transferFileSocketCreated")) chooseFolder.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The group owner's side on "another device": the app's ServerService, bound and started as its screen does. */
    private void startOwner(final String ownerSaveDir) throws Exception {
        // An anonymous ServerService whose receive and send notifications both go to one object
        // whose show and update calls do nothing.
        ServerService service = new ServerService() {
            // the owner is another device: its transfer notifications show there (here they would share ids with this side's)
            final app.ui.TransferNotification there = new app.ui.TransferNotification(this) {
                @Override public void showNotification(String fileName, String title, String text, int id) {}
                @Override public void updateProgress(int progress, int id, float speed, int size) {}
            };
            @Override public app.ui.TransferNotification getReceiveTask() { return there; }
            @Override public app.ui.TransferNotification getSendTask() { return there; }
        };
        // ServiceController runs the service's onCreate; the binder from onBind is wrapped as the
        // Messenger the test sends through.
        owner = new Messenger(org.robolectric.android.controller.ServiceController.of(service, new Intent()).create().get().onBind(new Intent()));
        // This handler on the main looper plays the owner's screen: it records each
        // "chatMessageRec" text and replies with ownerSaveDir when the transfer socket is
        // reported.
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper(), m -> {
            received(m.getData().getString("chatMessageRec"), () -> send(owner, R.id.RECEIVE_FILE_SAVE_PATH, "savePath", ownerSaveDir));
            return true;
        }));
        // the Wi-Fi Direct screen binds and starts the server, then the owner's page binds
        for (int what : new int[] {R.id.MSG_FROM_CLIENT_MESSENGER, R.id.START_SCOKET_SERVER, R.id.MSG_FROM_CLIENT_MESSENGER}) {
            android.os.Message m = android.os.Message.obtain(null, what);
            // Each message carries the screen Messenger in replyTo, so the service knows where to
            // send its replies.
            m.replyTo = screen;
            owner.send(m);
        }
        host.settle();
    }

    @SuppressWarnings("unchecked")
    private static void send(Messenger to, int what, String key, Object value) {
        android.os.Message m = android.os.Message.obtain(null, what);
        Bundle b = new Bundle();
        // ArrayList values go in as a string list (file paths), anything else as a single string;
        // any other value type fails the cast.
        if (value instanceof ArrayList) b.putStringArrayList(key, (ArrayList<String>) value); else b.putString(key, (String) value);
        m.setData(b);
        try { to.send(m); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The transfer notification in its final state: no progress bar, the done text, a tap that opens the file's folder. */
    private void waitForDoneNotification(String text, File file) {
        waitFor(() -> {
            // Scans every notification posted on this side's manager until one matches all three
            // conditions.
            for (Notification n : shadowOf((NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                // A progress maximum of 0 means the bar was removed; the tap's saved intent must
                // carry the file's absolute path under "gotoPath".
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) && n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 0
                        && file.getAbsolutePath().equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("gotoPath"))) return true;
            }
            return false;
        });
    }

    @Test
    public void rebuiltPageShowsTheGreetingOnce() {
        // Detaching and attaching with commitNow tears down and rebuilds the page's view at once,
        // which is where a repeated greeting would be added.
        main.getFragmentManager().beginTransaction().detach(page).commitNow();
        main.getFragmentManager().beginTransaction().attach(page).commitNow();
        host.settle();
        int greetings = 0;
        for (ChatMsgEntity e : rows()) if (main.getString(R.string.init_chat_info).equals(e.getText())) greetings++;
        // Exactly one greeting row must survive the rebuild.
        assertEquals(1, greetings);
    }

    @Test
    public void discoverConnectAndRename() {
        WiFiDirectActivity p2p = connect(true);
        // After a successful connect the Wi-Fi Direct screen has finished itself.
        assertTrue(p2p.isFinishing() || p2p.isDestroyed());
        // As group owner the page started ServerService, which hosts the chat server.
        assertNotNull(host.service(ServerService.class));
        assertEquals(main, host.top());
        assertTrue(page.isGroupOwner());

        // rename this device from the Wi-Fi Direct screen
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect));
        host.settle();
        WiFiDirectActivity again = (WiFiDirectActivity) host.top();
        // A long press on the device icon opens the rename dialog, whose content view is the name
        // field.
        again.findViewById(R.id.icon).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("我的手机");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The new name is both saved in settings and shown on the still open screen.
        assertEquals("我的手机", SettingsUtil.getUsername(main));
        assertEquals("我的手机", ((android.widget.TextView) again.findViewById(R.id.my_name)).getText().toString());
    }

    @Test
    public void reopenedScreenDisconnectsAndConnectsAgain() {
        connect(true);
        startMember(Environment.getExternalStorageDirectory().getAbsolutePath());

        // the screen opened again knows the group and reaches the server: disconnecting ends the member's link and frees port 9898
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect));
        host.settle();
        WiFiDirectActivity again = (WiFiDirectActivity) host.top();
        // The reopened screen shows the group owner label followed by the yes text, so it still
        // knows the page owns the group.
        assertEquals(main.getString(R.string.group_owner_text) + main.getString(R.string.yes), ((android.widget.TextView) again.findViewById(R.id.group_owner)).getText().toString());
        again.findViewById(R.id.btn_disconnect).performClick();
        waitFor(() -> memberGot("type_login_logout", "exit"));
        waitFor(FaceToFaceJobsTest::chatPortFree);
        member.stop(); // the member's service runs on its own device, not beside the page's
        // Cleared so the checks after reconnecting cannot be satisfied by the first session's
        // messages.
        memberMessages.clear();

        // back on the page: the server's service is gone, the page is not connected and nothing listens on 9898
        again.onBackPressed();
        host.settle();
        assertEquals(main, host.top());
        assertNull(host.service(ServerService.class));
        // The role label on the page is empty once the link is gone.
        assertEquals("", ((android.widget.TextView) page.getView().findViewById(R.id.memberTypeTV)).getText().toString());
        page.sendChatMsg("在吗");
        // Sending while offline posts the create-connection prompt instead of a chat row.
        assertTrue(pageShows(main.getString(R.string.create_connect_please)));
        assertTrue(chatPortFree());

        // connecting again from the page starts a new server, and a member chats with the page
        connect(true);
        assertEquals(main, host.top());
        startMember(Environment.getExternalStorageDirectory().getAbsolutePath());
        page.sendChatMsg("又见面了");
        waitFor(() -> memberGot("type_chat", "又见面了"));
        // A chat message from the member is JSON holding username and chatContent.
        member.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "{\"username\":\"m\",\"chatContent\":\"是啊\"}");
        waitFor(() -> pageShows("是啊"));
    }

    @Test
    public void stoppingTheServerServiceFreesThePort() {
        connect(true);
        // Right after connecting, the chat server is listening, so the port is taken.
        assertFalse(chatPortFree());
        // stopped without the disconnect message, the service still shuts its server down
        page.getServiceServerConn().stop();
        host.settle();
        assertNull(host.service(ServerService.class));
        waitFor(FaceToFaceJobsTest::chatPortFree);
    }

    private static boolean chatPortFree() {
        // A connection that succeeds means something listens on 9898; a refused one throws
        // IOException and counts as free.
        try (java.net.Socket s = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), 9898)) { return false; } catch (java.io.IOException e) { return true; }
    }

    @Test
    public void chatAndFilesBothWays() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File memberDir = new File(root, "member");
        File ownerDir = new File(root, "owner");
        memberDir.mkdirs();
        ownerDir.mkdirs();
        // The page's receive folder is set before connecting, so files from the member land in
        // ownerDir.
        SettingsUtil.setRecFilePath(main, ownerDir.getAbsolutePath());
        connect(true);
        startMember(memberDir.getAbsolutePath());

        page.sendChatMsg("你好，组员");
        waitFor(() -> memberGot("type_chat", "你好，组员"));
        member.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "{\"username\":\"m\",\"chatContent\":\"你好，组长\"}");
        waitFor(() -> pageShows("你好，组长"));

        final File fromOwner = write(new File(root, "out/photo.jpg"), 300000);
        // Setting the send paths starts the transfer from the page to the member.
        page.setSendPaths(new ArrayList<>(Arrays.asList(fromOwner.getAbsolutePath())));
        waitForCopy(fromOwner, new File(memberDir, "photo.jpg"));
        waitFor(() -> memberGot("type_file_transfer", "transferDone"));
        // The page's current transfer must be cleared before the member sends, so the second
        // transfer starts from an idle page.
        waitFor(() -> page.getTransferringFileEntity() == null);

        final File fromMember = write(new File(root, "memberout/notes.txt"), 70000);
        // The member sends by passing a list of file paths to its service.
        member.sendMessageList(R.id.TRANSFER_FILE_SEND, "filePaths", new ArrayList<>(Arrays.asList(fromMember.getAbsolutePath())));
        waitForCopy(fromMember, new File(ownerDir, "notes.txt"));
    }

    @Test
    public void missingFileIsNotReportedSent() {
        File root = Environment.getExternalStorageDirectory();
        File ownerDir = new File(root, "owner");
        ownerDir.mkdirs();
        SettingsUtil.setRecFilePath(main, ownerDir.getAbsolutePath());
        connect(true);
        startMember(new File(root, "member").getAbsolutePath());

        // a file gone before it is sent is reported missing, not written, on either side
        final File fromOwner = new File(root, "out/gone.jpg");
        page.setSendPaths(new ArrayList<>(Arrays.asList(fromOwner.getAbsolutePath())));
        waitFor(() -> pageShows("文件 " + fromOwner.getAbsolutePath() + " 未找见"));
        final File fromMember = new File(root, "memberout/gone.txt");
        member.sendMessageList(R.id.TRANSFER_FILE_SEND, "filePaths", new ArrayList<>(Arrays.asList(fromMember.getAbsolutePath())));
        waitFor(() -> memberGot("type_system_local", "文件 " + fromMember.getAbsolutePath() + " 未找见"));
        // The pause gives a late completion message time to arrive before the two negative checks.
        host.waitFor(500);
        assertFalse(pageShows("文件 " + fromOwner.getAbsolutePath() + "写入完成"));
        assertFalse(memberGot("type_system_local", "文件 " + fromMember.getAbsolutePath() + " 写入完成"));
    }

    @Test
    public void chatMessagesSentTogetherAllArrive() {
        connect(true);
        startMember(Environment.getExternalStorageDirectory().getAbsolutePath());

        // each of several messages sent at once reaches the other side, both ways
        for (String text : new String[] {"第一条", "第二条", "第三条"}) page.sendChatMsg(text);
        waitFor(() -> memberGot("type_chat", "第一条") && memberGot("type_chat", "第二条") && memberGot("type_chat", "第三条"));
        // Likewise three member messages sent in a row, each as its own chat JSON.
        for (String text : new String[] {"甲", "乙", "丙"}) member.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos", "{\"username\":\"m\",\"chatContent\":\"" + text + "\"}");
        waitFor(() -> pageShows("甲") && pageShows("乙") && pageShows("丙"));
    }

    @Test
    public void pageAsMember() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File memberDir = new File(root, "member");
        File ownerDir = new File(root, "owner");
        memberDir.mkdirs();
        ownerDir.mkdirs();
        SettingsUtil.setRecFilePath(main, memberDir.getAbsolutePath());
        SettingsUtil.setUsername(main, "组长"); // the owner's device name; this device takes its own when it connects
        // The owner is started before connecting, so its server is already listening when the
        // page's client connects.
        startOwner(ownerDir.getAbsolutePath());
        connect(false);
        // Here memberMessages records what the owner's service tells its screen, and member is the
        // page's own client connection.
        member = page.getServiceClientConn();
        assertFalse(page.isGroupOwner());
        // The page's role label shows the member text.
        assertEquals(main.getString(R.string.f2f_member), ((android.widget.TextView) page.getView().findViewById(R.id.memberTypeTV)).getText().toString());
        waitFor(() -> memberGot("type_login_logout", "login_succ"));

        page.sendChatMsg("你好，组长");
        waitFor(() -> memberGot("type_chat", "你好，组长"));
        send(owner, R.id.CHAT_MESSAGE_SEND, "chatInfos", "{\"username\":\"o\",\"chatContent\":\"你好，组员\"}");
        waitFor(() -> pageShows("你好，组员"));

        // the owner's file lands in the saved folder, with progress in the chat and the notification
        final File fromOwner = write(new File(root, "out/photo.jpg"), 300000);
        send(owner, R.id.TRANSFER_FILE_SEND, "filePaths", new ArrayList<>(Arrays.asList(fromOwner.getAbsolutePath())));
        waitForCopy(fromOwner, new File(memberDir, "photo.jpg"));
        // The row for photo.jpg must reach 100 and the page must hold no transfer in progress.
        waitFor(() -> page.getTransferringFileEntity() == null && rowDone("photo.jpg"));
        // The receive-done notification points at the saved copy in memberDir.
        waitForDoneNotification(main.getString(R.string.p2p_file_rec_done) + " photo.jpg", new File(memberDir, "photo.jpg"));

        final File fromMember = write(new File(root, "memberout/notes.txt"), 70000);
        page.setSendPaths(new ArrayList<>(Arrays.asList(fromMember.getAbsolutePath())));
        waitForCopy(fromMember, new File(ownerDir, "notes.txt"));
        // The send-done notification points at the file that was sent.
        waitForDoneNotification(main.getString(R.string.p2p_file_send_done) + " notes.txt", fromMember);

        // the owner leaves: the page says so and goes offline
        send(owner, R.id.CHAT_MESSAGE_SEND, "chatInfos", "disconnectWifi");
        // The owner's disconnect reaches the page as an exit row.
        waitFor(() -> pageShows("exit"));
        page.sendChatMsg("还在吗");
        assertTrue(pageShows(main.getString(R.string.create_connect_please)));
    }

    @Test
    public void sendImageToGroupOwner() throws Exception {
        final File image = write(new File(Environment.getExternalStorageDirectory(), "pic/a.jpg"), 40000);
        // A plain ServerSocket on loopback port 8988 takes the owner's place; the 5 s timeouts
        // make a service that never connects or never closes fail rather than hang.
        try (java.net.ServerSocket owner = new java.net.ServerSocket(8988, 1, java.net.InetAddress.getLoopbackAddress())) {
            owner.setSoTimeout(5000);
            // FileTransferService is started with the send action and the file URI, host and port
            // extras it reads.
            main.startService(new Intent(main, FileTransferService.class).setAction("com.example.android.wifidirect.SEND_FILE")
                    .putExtra("file_url", android.net.Uri.fromFile(image).toString())
                    .putExtra("go_host", "127.0.0.1").putExtra("go_port", 8988));
            host.settle();
            try (java.net.Socket s = owner.accept()) {
                s.setSoTimeout(5000);
                java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads until the service closes its socket; the whole stream must equal the file,
                // so nothing else is sent before or after the bytes.
                for (int n; (n = s.getInputStream().read(buf)) != -1; ) got.write(buf, 0, n);
                assertArrayEquals(Files.readAllBytes(image.toPath()), got.toByteArray());
            }
        }
    }
}
