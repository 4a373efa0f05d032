/*
 * Drives the ways a user opens files through the running app. Each test writes files under
 * external storage, opens the browser at their folder, then taps a row or calls the browser's
 * openFile, and inspects whatever activity ends up on top. The media tests reach into
 * MediaPlayerActivity and VideoView through reflection. The PDF tests read the URL the WebView
 * last loaded, and the QR test encodes a bitmap, selects it in the browser and reads the toast.
 * setUp gives every test a freshly launched MainActivity through Host, and the browser() and
 * open() helpers depend on it.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.fragment.FileBrowserFragment;
import com.google.zxing.client.result.ParsedResultType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import adapter.MainPagerAdapter;
import app.device.ArchiveFormats;
import app.device.FileUtils;
import app.device.Md5Util;
import host.Host;
import listeners.MenuItemHandler;
import qrencode.QrCodeEncoder;

/** The file browser's thumbnails and type icons; files opened from it: media player, PDF viewer, a QR code read from a picture. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerJobsTest {
    /**
     * Launches activities, lets time pass and reports the topmost activity; every test goes
     * through it rather than through Robolectric controllers.
     */
    private Host host;
    private MainActivity main;
    /**
     * External storage of the Robolectric environment; every test file is written below it so the
     * file browser can list it.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        host = Host.install();
        LaunchState.setState(2);
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Looks the file page up by its title's position rather than a fixed index, so the lookup
     * follows the pager's own ordering.
     */
    private FileBrowserFragment browser() {
        MainPagerAdapter pager = main.getmSectionsPagerAdapter();
        return (FileBrowserFragment) pager.getItem(pager.positionOf(MainPagerAdapter.section1Title));
    }

    /**
     * Creates missing parent folders first, since Files.write fails on a missing directory and
     * replaces an existing file.
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** Opens a file from the file browser as a user does: its folder, then a tap on its row. */
    private void open(File f) {
        main.openFileList(f.getParent(), root.getPath());
        host.waitFor(500);
        // Only rows currently laid out are searched, so a file must be among the visible children
        // to be tapped.
        AbsListView lv = browser().getFileListView().getListView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i), name = row.findViewById(R.id.tv01);
            // Rows are matched by the full path kept as the name view's tag, not by the shown
            // name, so equal names in different folders cannot be confused.
            if (name != null && f.getPath().equals(name.getTag())) lv.performItemClick(row, i, i);
        }
        // Lets the activity started by the tap come up before callers read host.top().
        host.settle();
    }

    @Test
    public void thumbnailsAndTypeIconsInTheFileList() throws Exception {
        File dir = new File(root, "thumbs");
        dir.mkdirs();
        // A 400 by 300 picture gives the thumbnail check a 4:3 ratio to keep while shrinking.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "photo.png"));
        write("thumbs/notes.txt", new byte[1]);
        // One-byte files: a known text type and an extension the app has no icon for.
        write("thumbs/data.xyz", new byte[1]);
        main.openFileList(dir.getPath(), root.getPath());
        host.waitFor(500);
        AbsListView lv = browser().getFileListView().getListView();
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = lv.getChildAt(i).findViewById(R.id.tv01);
            // Rows are keyed by their shown name so each can be picked out below.
            if (name != null) rows.put(name.getText().toString(), lv.getChildAt(i));
        }
        Bitmap photo = ((BitmapDrawable) ((ImageView) rows.get("photo.png").findViewById(R.id.iv01)).getDrawable()).getBitmap();
        // Integer cross-multiplication checks the ratio exactly, for example 200 by 150 gives 600
        // == 600, while 199 by 150 gives 597 against 600 and fails.
        assertTrue(photo.getWidth() < 400 && photo.getWidth() * 3 == photo.getHeight() * 4);
        assertTrue(((ImageView) rows.get("notes.txt").findViewById(R.id.iv01)).getDrawable() instanceof BitmapDrawable);
        // An unknown extension is shown as upper-cased suffix text, and its icon drawable carries
        // no bitmap.
        assertEquals("XYZ", ((TextView) rows.get("data.xyz").findViewById(R.id.suffixTV)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) rows.get("data.xyz").findViewById(R.id.iv01)).getDrawable()).getBitmap());
    }

    @Test
    public void videoPlaysAndAudioShowsItsBlurredCover() throws Exception {
        // Sixteen zero bytes suffice because playback runs in Robolectric's shadowed MediaPlayer,
        // not a real decoder.
        File video = write("movies/clip.mp4", new byte[16]);
        open(video);
        MediaPlayerActivity player = (MediaPlayerActivity) host.top();
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.videoTitleTV)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.audioFL).getVisibility());
        VideoView view = player.findViewById(R.id.videoVV);
        // mUri is a private VideoView field, read by reflection to see which file the view was
        // given.
        assertEquals(Uri.fromFile(video), ReflectionHelpers.getField(view, "mUri"));
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mp.isPlaying() && mp.isLooping());
        assertEquals(View.GONE, player.findViewById(R.id.videoLoadingPB).getVisibility());
        // After two seconds without input the title bar is expected to have hidden itself.
        host.waitFor(2000);
        assertEquals(View.GONE, player.findViewById(R.id.videoBarFL).getVisibility());
        // a tap on the video shows the player's controller and with it the title bar
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.settle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoBarFL).getVisibility());
        // the controller's pause button pauses what plays, and plays it again
        View pauseButton = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mMediaController"), "mPauseButton");
        pauseButton.performClick();
        // The activity's own player and the VideoView must both report paused, so neither may keep
        // playing on its own.
        assertFalse(mp.isPlaying() || view.isPlaying());
        pauseButton.performClick();
        assertTrue(mp.isPlaying() && view.isPlaying());
        // another screen over the player pauses it; back on the player, it plays again
        host.launch(new Intent(player, PrivacyPolicyActivity.class));
        assertFalse(view.isPlaying());
        host.top().finish();
        host.settle();
        assertEquals(player, host.top());
        // The mediaPlayer field is read again rather than reusing mp, so the check holds for
        // whichever instance the activity holds after resuming.
        assertTrue(view.isPlaying() && ((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        player.finish();
        host.settle();

        open(write("music/song.mp3", new byte[16]));
        player = (MediaPlayerActivity) host.top();
        assertEquals(View.VISIBLE, player.findViewById(R.id.audioFL).getVisibility());
        // A non-null animation means one was started on the audio frame.
        assertNotNull(player.findViewById(R.id.audioFL).getAnimation());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        // The blurred cover is expected as a bitmap background of the audio backdrop.
        assertTrue(player.findViewById(R.id.audioBgFL).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void audioWithATinyCoverStillOpens() throws Exception {
        File song = write("music/tiny.mp3", new byte[16]);
        // The cached cover's file name is the MD5 of the file key joined to the file name; writing
        // a 4 by 4 picture there puts a tiny cover in place before the song opens.
        String hash = Md5Util.md5(FileUtils.getFileKey(song.getPath()) + song.getName());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png",
                new File(ArchiveFormats.thumbnailDir, hash));
        open(song);
        MediaPlayerActivity player = (MediaPlayerActivity) host.top();
        assertEquals(View.VISIBLE, player.findViewById(R.id.audioFL).getVisibility());
    }

    @Test
    public void turningTheScreenBeforeTheVideoIsReadyKeepsThePlayer() throws Exception {
        // the source takes a second to prepare, as a stream does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 1000));
        open(write("movies/slow.mp4", new byte[16]));
        MediaPlayerActivity player = (MediaPlayerActivity) host.top();
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change is delivered directly while the source is still preparing.
        player.onConfigurationChanged(land);
        // Waiting the full 1000 ms preparation delay means playing afterwards shows preparation
        // completed despite the rotation.
        host.waitFor(1000);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
    }

    @Test
    public void pdfLoadsTheViewerPageWithTheFileAndThemeColour() throws Exception {
        // Only a PDF header and end marker; the test checks the bytes are handed on, not that they
        // render.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // Calls openFile directly, skipping the list tap used by open().
        browser().openFile(write("docs/manual.pdf", pdf));
        host.settle();
        PDFActivity viewer = (PDFActivity) host.top();
        String url = shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl();
        String prefix = "file:///android_asset/pdf/pdf-website/index.html?pdf=";
        assertTrue(url, url.startsWith(prefix));
        // The file path sits between the prefix and "&color=" and is URL-decoded, so for example
        // "a%2Fb.pdf" becomes "a/b.pdf".
        String path = Uri.decode(url.substring(prefix.length(), url.indexOf("&color=")));
        // Equal bytes show the viewer was given a readable file with the same content.
        assertArrayEquals(pdf, Files.readAllBytes(new File(path).toPath()));
        // The colour parameter must equal the viewer's colorDarkPrimary field.
        assertTrue(url.endsWith("&color=" + ReflectionHelpers.getField(viewer, "colorDarkPrimary")));
        // Opening the asset throws if the viewer page is missing from the assets, so this line
        // checks the loaded page exists.
        viewer.getAssets().open("pdf/pdf-website/index.html").close();
    }

    @Test
    public void pdfFromAnotherAppUnderAOneSegmentAddressIsCopiedAndShown() throws Exception {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // A content address with a single path segment, served by another app rather than by the
        // file system.
        Uri uri = Uri.parse("content://com.example.mail/report.pdf");
        // The shadowed content resolver returns these bytes for this address.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf));
        PDFActivity viewer = (PDFActivity) host.launch(new Intent(Intent.ACTION_VIEW, uri, main, PDFActivity.class));
        String url = shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl();
        String prefix = "file:///android_asset/pdf/pdf-website/index.html?pdf=";
        String path = Uri.decode(url.substring(prefix.length(), url.indexOf("&color=")));
        // The content must have been copied to a local file whose path the viewer page receives.
        assertArrayEquals(pdf, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeIsReadFromASelectedPicture() throws Exception {
        // Mixes CJK and ASCII so the check covers non-ASCII text surviving encoding and decoding.
        String text = "二维码 hello";
        Bitmap qr = new QrCodeEncoder.Builder(main).setColor(Color.BLACK).setMargin(1)
                .setFormat(ParsedResultType.TEXT).setContent(text).setSize(300).build().createBitmap();
        File png = new File(root, "pics/qr.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.openFileList(png.getParent(), root.getPath());
        host.settle();
        // Marks the picture as selected so the menu action works on it.
        browser().getFileListView().selectFile(true, -1, png.getPath());
        new MenuItemHandler(browser()).onMenuItemClick(new RoboMenuItem(R.id.action_qrcode_pic));
        host.settle();
        // The decoded text is expected to appear as the latest toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
