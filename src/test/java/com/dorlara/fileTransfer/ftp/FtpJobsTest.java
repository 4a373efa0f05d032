package com.dorlara.fileTransfer.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.fileTransfer.ftp.client.FTPClientActivity;
import com.dorlara.fileTransfer.ftp.server.FtpServerActivity;
import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.device.NetUtils;
import ftp.FtpSettings;
import host.Host;
import model.FileItem;

/** FTP server (FtpServerActivity + FTPServerService) and the app's FTP client against it on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FtpJobsTest {
    private Host host;
    private Context app;
    private File home;
    /**
     * Set by startServer, or by the port test, before running() reads its status view.
     */
    private FtpServerActivity server;

    @Before
    public void setUp() throws Exception {
        host = Host.install();
        LaunchState.setState(2);
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the ConnectivityManager report an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The home root ends up with four entries, sub, get.txt, del.txt and empty, which the
        // anonymous listing counts.
        home = new File(Environment.getExternalStorageDirectory(), "ftphome");
        write(new File(home, "sub/inner/deep.txt"), "deep");
        write(new File(home, "sub/file.txt"), "file");
        write(new File(home, "get.txt"), "下载的内容");
        write(new File(home, "del.txt"), "x");
        // empty is a folder with no files, used by the delete of an empty folder.
        new File(home, "empty").mkdirs();
        // The home is set before any server starts.
        FtpSettings.setHomeDir(app, home.getAbsolutePath());
    }

    @After
    public void tearDown() {
        // the app stops its FTP server when Wi-Fi goes away, and the service when it is stopped
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        app.stopService(new Intent(app, com.dorlara.fileTransfer.ftp.server.FTPServerService.class));
        // Half a second lets the shutdown finish before the next test starts.
        host.waitFor(500);
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(text.getBytes("UTF-8")); }
    }

    private void waitFor(BooleanSupplier done) {
        // Polls up to 100 × 100 ms, about ten seconds, through Host.waitFor. The assert then
        // checks the condition once more, so a timeout fails here.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    private boolean running() {
        // Running is detected only by the status text containing the running string.
        return ((TextView) server.findViewById(R.id.statusTV)).getText().toString().contains(app.getString(R.string.ftpServerRunning));
    }

    private void startServer() {
        server = (FtpServerActivity) host.launch(new Intent(app, FtpServerActivity.class));
        // A click on btn starts the server; the port test clicks it a second time after a failed
        // start.
        server.findViewById(R.id.btn).performClick();
        waitFor(this::running);
    }

    private FTPClient login(String user, String password) throws Exception {
        FTPClient client = new FTPClient();
        // A 3 s connect timeout bounds the attempt.
        client.setConnectTimeout(3000);
        client.connect(NetUtils.getLocalIpAddress(), FtpSettings.getPort(app));
        // A rejected login returns null instead of throwing, so callers can assert either outcome;
        // a failed connect still throws IOException.
        return client.login(user, password) ? client : null;
    }

    @Test
    public void serverStartsShowsAddressAndStops() throws Exception {
        startServer();
        // The QR code carrying the server address must be visible and drawn once the server runs.
        assertEquals(android.view.View.VISIBLE, server.findViewById(R.id.qrCodeIV).getVisibility());
        assertNotNull(((ImageView) server.findViewById(R.id.qrCodeIV)).getDrawable());
        FTPClient client = login("anonymous", "anonymous");
        assertNotNull(client);
        // Four names: sub, get.txt, del.txt and empty at the home root.
        assertEquals(4, client.listNames().length);
        client.disconnect();

        // a Wi-Fi loss stops the server
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        waitFor(() -> !running());
        try {
            // login must throw IOException once the server has stopped; reaching the next line
            // fails the test.
            login("anonymous", "anonymous");
            assertTrue("server still answers", false);
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void serverStartsAfterFailedStart() throws Exception {
        // a start on a busy port fails; once the port is free the next start serves
        java.net.ServerSocket busy = new java.net.ServerSocket(FtpSettings.getPort(app), 50,
                java.net.InetAddress.getByName(NetUtils.getLocalIpAddress()));
        server = (FtpServerActivity) host.launch(new Intent(app, FtpServerActivity.class));
        server.findViewById(R.id.btn).performClick();
        // A fixed 2 s wait, since a start that should not happen leaves no state to poll.
        host.waitFor(2000);
        assertFalse(running());
        busy.close();
        server.findViewById(R.id.btn).performClick();
        waitFor(this::running);
        assertNotNull(login("anonymous", "anonymous"));
    }

    @Test
    public void loginWithUserAndPassword() throws Exception {
        FtpSettings.setAnonymous(app, false);
        FtpSettings.setUsername(app, "admin");
        FtpSettings.setPassword(app, "s3cret");
        startServer();
        // The wrong password gives null from login; the right one gives a logged-in client.
        assertEquals(null, login("admin", "wrong"));
        assertNotNull(login("admin", "s3cret"));

        // the client screen reports the wrong password
        JSONObject json = new JSONObject().put("ip", NetUtils.getLocalIpAddress()).put("port", "" + FtpSettings.getPort(app))
                .put("isAnonymous", false).put("username", "admin").put("password", "wrong");
        // The client screen gets the wrong password in its ftp_url JSON and must end up showing
        // the no-connection status.
        FTPClientActivity client = (FTPClientActivity) host.launch(new Intent(app, FTPClientActivity.class).putExtra("ftp_url", "ftp://" + json));
        waitFor(() -> ((TextView) client.findViewById(R.id.statusTV)).getText().toString().contains(app.getString(R.string.ftpNoConn)));
    }

    @Test
    public void clientShowsCredentialsOfLastCode() throws Exception {
        // a second code for a login server shows its own password, not the first one's
        FTPClientActivity client = null;
        for (String password : new String[] {"wrong", "s3cret"}) {
            JSONObject json = new JSONObject().put("ip", "127.0.0.1").put("port", "1")
                    .put("isAnonymous", false).put("username", "admin").put("password", password);
            client = (FTPClientActivity) host.launch(new Intent(app, FTPClientActivity.class).putExtra("ftp_url", "ftp://" + json));
        }
        android.widget.ListView rows = client.findViewById(R.id.ftpInfoLV);
        // Row 4 of the info list must hold the password title followed by the last code's
        // password.
        assertEquals(app.getString(R.string.passwordTitle) + "s3cret", rows.getAdapter().getItem(4));
    }

    private List<FileItem> items(FTPClientActivity client) {
        // fileList is read from the activity by reflection; callers check it for null before
        // looking inside.
        return ReflectionHelpers.getField(client, "fileList");
    }

    private FileItem item(FTPClientActivity client, String name) {
        // Returns the first item with exactly that name, or null.
        for (FileItem i : items(client)) if (name.equals(i.getName())) return i;
        return null;
    }

    private void waitForPath(FTPClientActivity client, String path, String child) {
        // The path label and a known child must both match, so an old listing under the new label
        // does not count as done.
        waitFor(() -> ((TextView) client.findViewById(R.id.currentPathTV)).getText().toString().equals(path)
                && items(client) != null && item(client, child) != null);
    }

    @Test
    public void clientBrowsesDeletesDownloadsAndUploads() throws Exception {
        startServer();
        JSONObject json = new JSONObject().put("ip", NetUtils.getLocalIpAddress()).put("port", "" + FtpSettings.getPort(app)).put("isAnonymous", true);
        FTPClientActivity client = (FTPClientActivity) host.launch(new Intent(app, FTPClientActivity.class).putExtra("ftp_url", "ftp://" + json));
        // The root listing is ready once sub appears under /.
        waitForPath(client, "/", "sub");

        client.onItemTap(item(client, "sub"));
        waitForPath(client, "/sub", "inner");
        client.onItemTap(item(client, "inner"));
        waitForPath(client, "/sub/inner", "deep.txt");
        // Each back press goes up one folder: /sub/inner to /sub, then /sub to /.
        client.onBackPressed();
        waitForPath(client, "/sub", "file.txt");
        client.onBackPressed();
        waitForPath(client, "/", "get.txt");

        // A long click on del.txt opens a dialog, and its positive button confirms the delete.
        client.onLongItemClick(item(client, "del.txt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete counts as done only when the file is gone on disk and the refreshed list no
        // longer holds it.
        waitFor(() -> !new File(home, "del.txt").exists() && items(client) != null && item(client, "del.txt") == null);
        client.onLongItemClick(item(client, "empty"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty folder is deleted the same way, but only the disk is checked.
        waitFor(() -> !new File(home, "empty").exists());

        File dl = new File(Environment.getExternalStorageDirectory(), "ftpdl");
        dl.mkdirs();
        client.startDownload(item(client, "get.txt"), dl.getAbsolutePath());
        // The download is done when the local copy has the remote file's length; the content is
        // compared next as UTF-8.
        waitFor(() -> new File(dl, "get.txt").length() == new File(home, "get.txt").length());
        assertEquals("下载的内容", new String(Files.readAllBytes(new File(dl, "get.txt").toPath()), "UTF-8"));
        // "下载" downloads to the default folder, external storage's Download
        client.onItemTap(item(client, "get.txt"));
        // Clicks the first item of the dialog that the tap opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        File got = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "get.txt");
        waitFor(() -> got.length() == new File(home, "get.txt").length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A download into a folder that does not exist must fail and post a notification titled
        // with the fail string plus the file name.
        client.startDownload(item(client, "get.txt"), new File(dl, "missing").getPath());
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                (app.getString(R.string.ftpDownloadFail) + " get.txt").equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))));

        File local = new File(Environment.getExternalStorageDirectory(), "up/upload.txt");
        write(local, "uploaded");
        // The upload goes to the remote folder currently shown, here the root, so it lands at
        // home/upload.txt.
        client.upload(local.getAbsolutePath());
        waitFor(() -> new File(home, "upload.txt").length() == local.length());
        // The transfers so far must have posted at least three notifications.
        assertTrue(shadowOf(nm).getAllNotifications().size() >= 3);
        assertFalse(new File(home, "del.txt").exists());
    }

    @Test
    public void clientBrowsesDownloadsAndUploadsNonAsciiNames() throws Exception {
        // A non-ASCII folder and file are written before the server starts.
        write(new File(home, "照片/笔记.txt"), "笔记内容");
        startServer();
        JSONObject json = new JSONObject().put("ip", NetUtils.getLocalIpAddress()).put("port", "" + FtpSettings.getPort(app)).put("isAnonymous", true);
        FTPClientActivity client = (FTPClientActivity) host.launch(new Intent(app, FTPClientActivity.class).putExtra("ftp_url", "ftp://" + json));
        waitForPath(client, "/", "照片");
        client.onItemTap(item(client, "照片"));
        // Entering 照片 must list 笔记.txt, so the names survive both the listing and the change of
        // path.
        waitForPath(client, "/照片", "笔记.txt");

        File dl = new File(Environment.getExternalStorageDirectory(), "ftpdl");
        dl.mkdirs();
        client.startDownload(item(client, "笔记.txt"), dl.getAbsolutePath());
        waitFor(() -> new File(dl, "笔记.txt").length() == new File(home, "照片/笔记.txt").length());
        File local = new File(Environment.getExternalStorageDirectory(), "up/上传.txt");
        write(local, "uploaded");
        client.upload(local.getAbsolutePath());
        // An upload made while /照片 is shown must land in home/照片 under its non-ASCII name.
        waitFor(() -> new File(home, "照片/上传.txt").length() == local.length());
    }
}
