/*
 * Picks one of two built-in headset settings and combines it with the screen's physical size. From
 * this it derives the tangent ranges and the screen rectangle that MeshBuilder needs for the left
 * eye. The constructor fills the list with V1 then V2, selects one by name, and wraps its
 * coefficients in a DistortionPolynomial that the range methods and MeshBuilder share.
 * computeInverseFov gives undistorted tangents, computeFovTangents gives distorted ones, and
 * toViewportRect turns undistorted ones into fractions of the screen. Each of these returns a new
 * array or object, so callers may change the result.
 */
package app.distortion;

import java.util.ArrayList;

/**
 * 定义Headset配置类
 */

public class HeadsetProfile

{

    public static String CARDBOARD_V1_NAME = "cardboardV1";
    public static String CARDBOARD_V2_NAME = "cardboardV2";
    private DistortionPolynomial distortion;
    private HeadsetParams profile;
    private ArrayList<HeadsetParams> profiles = new ArrayList();
    private ScreenConfig screenConfig;

    /**
     * Any name other than the V1 name, including an unknown one, selects the V2 settings; a null
     * name throws NullPointerException from equals.
     */
    public HeadsetProfile(ScreenConfig screenConfig, String name) {
        // Must run before selection, which reads list positions 0 and 1.
        initProfiles();
        if (name.equals(CARDBOARD_V1_NAME)) {
            this.profile = this.profiles.get(0);
        } else if (name.equals(CARDBOARD_V2_NAME)) {
            this.profile = this.profiles.get(1);
        } else {
            this.profile = this.profiles.get(1);
        }
        this.screenConfig = screenConfig;
        this.distortion = new DistortionPolynomial(this.profile.getDistortionCoefficients());
    }

    /**
     * V1 is added first and V2 second, matching the positions the constructor reads.
     */
    private void initProfiles() {
        HeadsetParams v1 = new HeadsetParams();
        v1.setName("CardboardV1");
        v1.setVendor("Cardboard I/O 2014");
        v1.setFovAngle(40);
        v1.setInterLensDistance(0.06f);
        v1.setTrayToLens(0.035f);
        v1.setScreenLensDistance(0.042f);
        v1.setDistortionCoefficients(new float[]{0.441f, 0.156f});
        v1.setDistortionTable(new double[]{-0.4410035, 0.42756155, -0.4804439, 0.5460139, -0.58821183, 0.5733938, -0.48303202, 0.33299083, -0.17573841, 0.0651772, -0.01488963, 0.001559834});
        this.profiles.add(v1);
        HeadsetParams v2 = new HeadsetParams();
        v2.setName("CardboardV2");
        v2.setVendor("Cardboard I/O 2015");
        v2.setFovAngle(60);
        v2.setInterLensDistance(0.064f);
        v2.setTrayToLens(0.035f);
        v2.setScreenLensDistance(0.039f);
        v2.setDistortionCoefficients(new float[]{0.34f, 0.55f});
        v2.setDistortionTable(new double[]{-0.33836704, -0.18162185, 0.862655, -1.2462051, 1.0560602, -0.58208317, 0.21609078, -0.05444823, 0.009177956, -0.0009904169, 6.183535e-05, -1.6981803e-06});
        this.profiles.add(v2);
    }

    public DistortionPolynomial getDistortion() {
        return this.distortion;
    }

    /**
     * Returns the undistorted field of view as tangents {left, top, right, bottom},
     * limited by the lens angle and the screen edges.
     */
    public double[] computeInverseFov() {
        double[] fovRect = new double[4];
        // The lens limit is the tangent of ±fovAngle, converted from degrees to radians by π/180
        // and then mapped through the inverse polynomial to undistorted tangents; left and bottom
        // use the negative angle.
        double leftTan = this.distortion
                .inverse(Math.tan(this.profile.getFovAngle() * -0.017453292519943295d));
        double topTan = this.distortion
                .inverse(Math.tan(this.profile.getFovAngle() * 0.017453292519943295d));
        double rightTan = this.distortion
                .inverse(Math.tan(this.profile.getFovAngle() * 0.017453292519943295d));
        double bottomTan = this.distortion
                .inverse(Math.tan(this.profile.getFovAngle() * -0.017453292519943295d));
        // Measured from the lens centre: eyeX ± quarterWidth are the outer and inner edges of the
        // left half of the screen, and eyeY ± halfHeight are its top and bottom. eyeY places the
        // screen centre relative to a lens that sits trayToLens − border above the bottom edge.
        double quarterWidth = this.screenConfig.getScreen().getWidth() / 4.0f;
        double halfHeight = this.screenConfig.getScreen().getHeight() / 2.0f;
        float screenAndTray = this.profile.getTrayToLens() - this.screenConfig.getScreen().getBorder();
        double eyeX = this.profile.getInterLensDistance() / 2.0f - quarterWidth;
        double eyeY = -(screenAndTray - halfHeight);
        double distance = this.profile.getScreenLensDistance();
        // Each side keeps whichever limit is nearer the axis. With a 0.11 × 0.062 m screen, a
        // 0.004 m border and the V2 values, the edges give about −0.590, 0.795, 0.821 and −0.795,
        // all inside a lens limit of roughly ±0.96, so the screen edges win.
        fovRect[0] = Math.max(leftTan, (eyeX - quarterWidth) / distance);
        fovRect[1] = Math.min(topTan, (eyeY + halfHeight) / distance);
        fovRect[2] = Math.min(rightTan, (eyeX + quarterWidth) / distance);
        fovRect[3] = Math.max(bottomTan, (eyeY - halfHeight) / distance);
        return fovRect;
    }

    /**
     * Turns tangents back into distances on the screen (tangent × screenLensDistance), shifts them
     * by the lens position measured from the left and bottom edges, and divides by the screen
     * size. With the example above, left is (−0.023 + 0.023) / 0.11 = 0 and right is (0.032 +
     * 0.023) / 0.11 = 0.5, exactly the left half.
     */
    public ViewportRect toViewportRect(double[] fovRect) {
        double distance = this.profile.getScreenLensDistance();
        double lensOffsetX = (this.screenConfig.getScreen().getWidth() - this.profile.getInterLensDistance()) / 2.0f;
        double lensOffsetY = this.profile.getTrayToLens() - this.screenConfig.getScreen().getBorder();
        double left = (fovRect[0] * distance + lensOffsetX) / this.screenConfig.getScreen().getWidth();
        double top = (fovRect[1] * distance + lensOffsetY) / this.screenConfig.getScreen().getHeight();
        double right = (fovRect[2] * distance + lensOffsetX) / this.screenConfig.getScreen().getWidth();
        double bottom = (fovRect[3] * distance + lensOffsetY) / this.screenConfig.getScreen().getHeight();

        // Built from the bottom-left corner plus width and height, so y is the bottom fraction.
        return new ViewportRect(left, bottom, right - left, top - bottom);
    }

    /**
     * Returns the distorted field of view as tangents {left, top, right, bottom},
     * limited by the lens angle and the screen edges.
     */
    public double[] computeFovTangents() {
        double leftTan = Math.tan(this.profile.getFovAngle() * -0.017453292519943295d);
        double topTan = Math.tan(this.profile.getFovAngle() * 0.017453292519943295d);
        double rightTan = Math.tan(this.profile.getFovAngle() * 0.017453292519943295d);
        double bottomTan = Math.tan(this.profile.getFovAngle() * -0.017453292519943295d);
        double quarterWidth = this.screenConfig.getScreen().getWidth() / 4.0f;
        double halfHeight = this.screenConfig.getScreen().getHeight() / 2.0f;
        float screenAndTray = this.profile.getTrayToLens() - this.screenConfig.getScreen().getBorder();
        double eyeX = this.profile.getInterLensDistance() / 2.0f - quarterWidth;
        double eyeY = -(screenAndTray - halfHeight);
        double distance = this.profile.getScreenLensDistance();
        // Unlike computeInverseFov, the screen-edge tangents are pushed forward through evaluate
        // while the lens tangents are used as they are, so all limits are in distorted terms; with
        // the example screen, the left edge −0.590 becomes about −0.699.
        double leftEdge = this.distortion.evaluate((eyeX - quarterWidth) / distance);
        double topEdge = this.distortion.evaluate((eyeY + halfHeight) / distance);
        double rightEdge = this.distortion.evaluate((eyeX + quarterWidth) / distance);
        double bottomEdge = this.distortion.evaluate((eyeY - halfHeight) / distance);
        return new double[]{Math.max(leftTan, leftEdge), Math.min(topTan, topEdge),
                Math.min(rightTan, rightEdge), Math.max(bottomTan, bottomEdge)};
    }


}
