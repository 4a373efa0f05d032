package com.dorlara.tinyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.MulticastPeer;
import cast.CastFragment;
import host.Host;

/** Cast to another phone: the sender screen serves the file and announces the play URL by multicast; the receiver screen opens the player with it. */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {
    @Test
    public void receiverScreenOpensPlayerWithAnnouncedUrl() throws Exception {
        Host host = Host.install();
        LaunchState.setState(2);
        android.content.Context app = RuntimeEnvironment.getApplication();
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/w.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(new byte[1024]); }
        // the receiver: the cast screen opened without a file, in the phone-to-phone mode
        TinyServerActivity receiver = (TinyServerActivity) host.launch(new Intent(app, TinyServerActivity.class));
        // the first screen is the TV (DLNA) mode; the button switches to casting between phones
        assertTrue(receiver.getFragmentManager().findFragmentById(R.id.tintServerRootView) instanceof CastFragment);
        receiver.findViewById(R.id.switchModelBtn).performClick();
        host.waitFor(500);
        host.launch(new Intent(app, TinyServerActivity.class).putExtra("filePath", video.getAbsolutePath()));
        for (int i = 0; i < 100 && !(host.top() instanceof com.dorlara.filemanager.MediaPlayerActivity); i++) host.waitFor(100);
        assertTrue(String.valueOf(host.top()), host.top() instanceof com.dorlara.filemanager.MediaPlayerActivity);
        String url = host.top().getIntent().getDataString();
        assertTrue(url, url.endsWith(":10100/play_video_page.html?id=12&filePath=" + video.getAbsolutePath()));
        // the play page's video source: the file under /mediaFile, URL-safe Base64 encoded
        HttpURLConnection c = (HttpURLConnection) new URL(url.replaceAll("(https?://[^/]+).*", "$1") + "/"
                + android.util.Base64.encodeToString(("/mediaFile" + video.getAbsolutePath()).getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP)).openConnection();
        c.setReadTimeout(5000);
        assertEquals(200, c.getResponseCode());
        assertEquals(1024, c.getContentLength());
        for (android.app.Activity a : host.activities()) {
            if (a instanceof TinyServerActivity && a.getIntent().hasExtra("filePath")) a.findViewById(R.id.stopBtn).performClick();
        }
        host.settle();
    }

    @Test
    public void anAnnouncementNobodyAnswersEnds() throws Exception {
        Thread sender = new Thread(() -> new MulticastPeer().sendAndReceive("224.15.6.7", 8697, message -> { }));
        sender.setDaemon(true);
        sender.start();
        sender.join(20000);
        assertFalse(sender.isAlive());
    }
}
