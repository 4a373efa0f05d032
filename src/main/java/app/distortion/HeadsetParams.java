/*
 * Holds one headset's lens settings for HeadsetProfile: the field of view in degrees, the
 * distortion coefficients, and three distances that HeadsetProfile combines with screen sizes in
 * meters. setName, setVendor and setDistortionTable store nothing, so only the five fields here
 * can be read back.
 */
package app.distortion;

/**
 * 头显配置类
 */

public class HeadsetParams

{
    /**
     * Angle in degrees from the lens axis to each edge; HeadsetProfile takes its tangent with a
     * plus or minus sign for each side.
     */
    private int fovAngle;
    private float[] distortionCoefficients;
    /**
     * Distance between the lens centres; HeadsetProfile halves it to place one lens.
     */
    private float interLensDistance;
    private float screenLensDistance;
    private float trayToLens;

    public float getTrayToLens() {
        return this.trayToLens;
    }

    /**
     * Returns the stored array itself, which HeadsetProfile hands on to DistortionPolynomial.
     */
    public float[] getDistortionCoefficients() {
        return this.distortionCoefficients;
    }

    public int getFovAngle() {
        return this.fovAngle;
    }

    public float getInterLensDistance() {
        return this.interLensDistance;
    }

    public float getScreenLensDistance() {
        return this.screenLensDistance;
    }

    public void setName(String name) {
    }

    public void setVendor(String vendor) {
    }

    public void setDistortionTable(double[] coefficients ) {
    }
    public void setTrayToLens(float f){
        trayToLens=f;
    }
    public void setDistortionCoefficients(float[] coefficients){
        distortionCoefficients=coefficients;
    }
    public void setFovAngle(int angles){
        fovAngle=angles;
    }
    public void setInterLensDistance(float distance){
        interLensDistance=distance;
    }
   public void setScreenLensDistance(float distance){
       screenLensDistance=distance;
   }

}
