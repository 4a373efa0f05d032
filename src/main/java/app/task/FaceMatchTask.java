/*
 * Runs face detection and matching on one camera frame away from the calling thread, and tells the
 * fragment's handler when the frame matches. matchFace locates a face using the fragment's flip
 * flag, then asks the native matcher for a confidence. A value below the fragment's threshold
 * counts as a match and sends match_ok. No face, or a higher value, sends nothing.
 */
package app.task;

import app.log.LogUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;
import com.dorlara.jni.Face;
import com.dorlara.jni.FaceSmartor;

public class FaceMatchTask implements Runnable {

	private FaceSmartorFragment fragment;
	private byte[] frameData;
	private int width;
	private int height;

	private static String logTag = "LoginEventThread";

	public FaceMatchTask(FaceSmartorFragment faceSmartorFragment,
			byte[] frameData, int frameWidth, int frameHeight) {
		this.fragment = faceSmartorFragment;
		this.frameData = frameData;
		this.width = frameWidth;
		this.height = frameHeight;
	}

	public void matchFace(int width, int height) {
		long start = System.currentTimeMillis();
		Face faceLocation = FaceSmartor.findFace(frameData, width,
				height, fragment.getFlipFlag());
		// Detection and match durations are printed to standard output.
		System.out.println("------- find face time "
				+ (System.currentTimeMillis() - start));
		if (faceLocation == null) {
			LogUtil.debug(logTag, "-------- face no found.");
		} else {
			LogUtil.debug(logTag, "-------- face java location x="
					+ faceLocation.getX() + ",y=" + faceLocation.getY()
					+ ",width=" + faceLocation.getWidth() + ",heigth="
					+ faceLocation.getHeight());
			long start2 = System.currentTimeMillis();
			double confidence = FaceSmartor.match();
			LogUtil.debug(logTag, "--------- confidence =" + confidence);
			System.out.println("------------ match time=="
					+ (System.currentTimeMillis() - start2));
			if (confidence < FaceSmartorFragment.THRESHOLD) {
				fragment.getFaceSmartorHandler().sendEmptyMessage(
						R.id.match_ok);
			}
		}
	}

	@Override
	public void run() {
		// Uses the frame size given to the constructor, not any other size.
		matchFace(width, height);
	}

}
