/*
 * Runs the face page of MainActivity end to end with native graphics, using camera frames taken
 * from a picture file that look chooses. look draws a dark square on a light ground, or the same
 * square with a light hole, and publishes the file's path in a system property that tearDown
 * clears. The single test waits for the page's buttons to enable, then registers, logs in with the
 * same picture, tries the hollow picture and cancels. Results are read from toasts, the progress
 * label and the preview's visibility.
 */
package com.dorlara.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import adapter.MainPagerAdapter;
import camera.FrontCamera;
import host.Host;

/**
 * Face page as the start runs it (native graphics, the host's front camera): register collects 20 samples
 * and trains, login matches the face and refuses another; cancel at any time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSmartorFragmentTest {
    /**
     * Set at the start of the test, and used by await and the fixed waits.
     */
    private Host host;

    /** A 320x240 camera picture: a dark square face, or (other) the same square hollow. */
    private static void look(boolean other) throws Exception {
        // The face square covers x 100..219 and y 60..179 (120 pixels a side). The hole covers x
        // 125..194 and y 85..154, leaving a dark ring 25 pixels wide.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                boolean face = x >= 100 && x < 220 && y >= 60 && y < 180;
                boolean hollow = other && x >= 125 && x < 195 && y >= 85 && y < 155;
                image.setRGB(x, y, face && !hollow ? 0x202020 : 0xF0F0F0);
            }
        }
        File picture = File.createTempFile("face", ".png");
        ImageIO.write(image, "png", picture);
        // Each call replaces the path, so frames read after it show the new picture.
        System.setProperty(FrontCamera.CAMERA_IMAGE_PROPERTY, picture.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so the picture path does not carry over into later tests in the same JVM.
        System.clearProperty(FrontCamera.CAMERA_IMAGE_PROPERTY);
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), until the latest toast equals the
     * given string, then asserts it.
     */
    private void await(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) host.waitFor(100);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerThenLoginMatchesAndRefuses_cancelAnyTime() throws Exception {
        host = Host.install();
        LaunchState.setState(2);
        Context app = RuntimeEnvironment.getApplication();

        MainActivity main = (MainActivity) host.launch(new Intent(app, MainActivity.class));
        main.switchFragmentByTitle(MainPagerAdapter.section2Title);
        host.settle();
        MainPagerAdapter pages = main.getmSectionsPagerAdapter();
        View page = pages.getItem(pages.positionOf(MainPagerAdapter.section2Title)).getView();
        View register = page.findViewById(R.id.registerBtn), login = page.findViewById(R.id.loginBtn),
                cancel = page.findViewById(R.id.cancelBtn);
        // The buttons enable only after loading, so the test waits up to about five seconds.
        for (int i = 0; i < 50 && !register.isEnabled(); i++) host.waitFor(100);
        assertTrue(register.isEnabled() && login.isEnabled() && cancel.isEnabled());
        // After loading, exactly one file is expected in the casecadeFile folder.
        assertEquals(1, new File(main.getFilesDir(), "casecadeFile").listFiles().length);
        ((TextureView) page.findViewById(R.id.previewTv)).setSurfaceTexture(new SurfaceTexture(0));
        cancel.performClick();

        register.performClick();
        // An empty name is refused at once with a toast, before any frame is read.
        assertEquals(main.getString(R.string.regNameNull), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.regNameEt)).setText("me");
        look(false);
        register.performClick();
        await(R.string.register_ok);
        // Registration reached 100% and hid the preview.
        assertEquals("100%", ((TextView) page.findViewById(R.id.progressValTV)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.previewRL).getVisibility());
        cancel.performClick();

        login.performClick();
        await(R.string.match_ok);

        look(true);
        // The toast count is taken before the refused login, and it must not grow.
        int toasts = ShadowToast.shownToastCount();
        login.performClick();
        host.waitFor(1500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.previewRL).getVisibility());
        cancel.performClick();
        // The matching picture is restored after the cancel, and no toast within 1.5 s shows that
        // the cancelled login did not go on to match.
        look(false);
        host.waitFor(1500);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
