/*
 * Builds the VR distortion mesh for two Cardboard headset profiles on a landscape xxhdpi screen.
 * It checks the vertex layout, which side of centre each eye lies on, the texture ranges, the
 * index bounds and a polynomial round trip. The mesh helper chains DisplayUtils sizes and DPI into
 * ScreenMetrics, ScreenConfig, HeadsetProfile and MeshBuilder. The renderer test calls the GL
 * callbacks in the order surface created, surface changed, draw. It does this first in plain mode
 * and then with split screen and distortion turned on.
 */
package app.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlara.imagebrowserlibrary.vr.view.VRRender;
import com.dorlara.imagebrowserlibrary.vr.view.VRSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** VR preview: headset profile and distortion mesh maths; the renderer's frame paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class VrPreviewTest {

    /**
     * Each call builds a fresh ScreenConfig from the same activity's display, so both headsets are
     * meshed against the same screen and differ only by profile.
     */
    private float[] mesh(Activity activity, String headset) {
        float[] dpi = DisplayUtils.getScreenDpi(activity);
        ScreenConfig config = new ScreenConfig(activity, DisplayUtils.getScreenWidth(activity),
                DisplayUtils.getScreenHeight(activity),
                new ScreenMetrics(activity, dpi[0], dpi[1], DisplayUtils.getBorderSizeMm(activity)));
        // The grid is 20 by 20; the checks below expect 800 vertices in all, which is 20 × 20 for
        // each of two eyes.
        return new MeshBuilder(new HeadsetProfile(config, headset)).buildVertices(20, 20);
    }

    @Test
    public void distortionMeshCoversBothEyes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float[] v1 = mesh(activity, HeadsetProfile.CARDBOARD_V1_NAME);
        float[] v2 = mesh(activity, HeadsetProfile.CARDBOARD_V2_NAME);
        // 4000 floats at a stride of five make 800 vertices, two eyes of 20 × 20.
        assertEquals(4000, v2.length);
        for (int i = 0; i < v2.length; i += 5) {
            // Each vertex is x, y, u, v and an eye value. An eye value of 0 marks the left eye,
            // whose x must lie at or left of centre. The right eye must lie at or right of centre,
            // with 0.01 of slack on both sides.
            boolean leftEye = v2[i + 4] == 0f;
            assertTrue(Float.isFinite(v2[i]) && Float.isFinite(v2[i + 1]));
            assertTrue(leftEye ? v2[i] <= 0.01f : v2[i] >= -0.01f);
            assertTrue(v2[i + 2] >= 0f && v2[i + 2] <= 1f && v2[i + 3] >= 0f && v2[i + 3] <= 1f);
        }
        // The first vertex must differ between V1 and V2, so the chosen headset profile really
        // changes the mesh.
        assertNotEquals(v1[0], v2[0], 1e-6f);
        // Index generation is called with a null profile; every index must address one of the 800
        // vertices.
        short[] indices = new MeshBuilder(null).buildIndices(20, 20);
        assertEquals(4332, indices.length);
        for (short index : indices) {
            assertTrue(index >= 0 && index < 800);
        }
        // Only the V1 profile's distortion is used from this object, so it is built on a
        // zero-sized screen with null metrics.
        DistortionPolynomial k = new HeadsetProfile(new ScreenConfig(activity, 0, 0, null),
                HeadsetProfile.CARDBOARD_V1_NAME).getDistortion();
        // inverse must undo evaluate: radius 0.6 mapped forward and back must return within 0.001.
        assertEquals(0.6, k.inverse(k.evaluate(0.6)), 1e-3);
    }

    @Test
    public void firstDistortionCoefficientScalesTheSquaredRadius() {
        // With k1 = 0.441 and k2 = 0.156 at r = 0.5, r² is 0.25 and r⁴ is 0.0625, so 0.5 × (1 +
        // 0.11025 + 0.00975) = 0.5 × 1.12 = 0.56.
        assertEquals(0.56, new DistortionPolynomial(new float[]{0.441f, 0.156f}).evaluate(0.5), 1e-6);
    }

    @Test
    public void rendererDrawsPlainSplitAndDistortedFrames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VRSurfaceView view = new VRSurfaceView(activity, 3f, HeadsetProfile.CARDBOARD_V1_NAME);
        VRRender render = view.getVrRender();
        // Null GL and config arguments are passed because there is no real GL context here; the
        // call order matches the order of the GL surface callbacks.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 1920, 1080);
        render.onDrawFrame(null);
        // Turning both flags on between the two draws sends the second frame down the split and
        // distorted path, after the first frame took the plain one.
        render.setSplitScreen(true);
        render.setDistortionEnabled(true);
        render.onDrawFrame(null);
        assertTrue(render.isSplitScreen() && render.isDistortionEnabled());
    }
}
