/*
 * Stand-in for the camera's frame stream (camera2), which this host lacks: Robolectric opens the
 * camera and configures the capture session, but no frame ever reaches an ImageReader. These
 * Robolectric shadows (robolectric.properties) play the sensor: while the app's repeating request
 * runs, the session posts a frame every 50 ms on the session's handler to each ImageReader the
 * request targets, until the session is closed; each image's planes hold the picture that the run
 * names in the system property "camera.image" (read with javax.imageio, scaled to the reader's
 * size) as YUV: its luma in the Y plane, neutral chroma (128) in U and V. Without a picture the
 * frames are mid-grey. Under legacy graphics the reader is Robolectric's fake (its surface a
 * ShadowImageReader.FakeSurface); under native graphics (the start's mode) it is the native reader,
 * whose surface queues the RGBA buffers that lockCanvas gives, so Reader lets a YUV reader take them.
 */
package camera;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class FrontCamera {
    public static final String CAMERA_IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_MILLIS = 50;

    /** The capture session: streams frames into the ImageReaders of the repeating request. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private volatile boolean closed;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) throws CameraAccessException {
            for (final Surface target : request.getTargets()) {
                // an ImageReader's surface takes frames: Robolectric's ShadowImageReader.FakeSurface, or under
                // native graphics a surface whose ShadowNativeSurface holds its ImageReader
                Object shadow = Shadow.extract(target);
                if (shadow instanceof ShadowNativeSurface
                        ? ReflectionHelpers.callInstanceMethod(shadow, "getContainerImageReader") == null
                        : !target.getClass().getName().equals(ShadowImageReader.class.getName() + "$FakeSurface")) continue;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closed) return;
                        target.unlockCanvasAndPost(target.lockCanvas(null));
                        handler.postDelayed(this, FRAME_MILLIS);
                    }
                }, FRAME_MILLIS);
            }
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        @Override
        protected void close() {
            closed = true;
            super.close();
        }
    }

    /** The native ImageReader (native graphics): a YUV reader's queue takes the RGBA buffers that lockCanvas queues. */
    @Implements(value = ImageReader.class, shadowPicker = Reader.Picker.class, isInAndroidSdk = false,
            callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @RealObject private ImageReader reader;

        public static class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(ShadowImageReader.class, Reader.class);
            }
        }

        @Implementation
        protected void initializeImageReader(int width, int height, int format, int maxImages, long usage,
                int bufferFormat, int dataSpace) {
            reflector(ReaderReflector.class, reader).initializeImageReader(width, height, format, maxImages, usage,
                    format == ImageFormat.YUV_420_888 ? PixelFormat.RGBA_8888 : bufferFormat, dataSpace);
        }

        @ForType(ImageReader.class)
        interface ReaderReflector {
            @Direct
            void initializeImageReader(int width, int height, int format, int maxImages, long usage, int bufferFormat,
                    int dataSpace);
        }
    }

    /** An ImageReader image: its planes carry the camera picture. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
            int width = image.getWidth(), height = image.getHeight();
            byte[] luma = new byte[width * height];
            Arrays.fill(luma, (byte) 128);
            String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
            if (path != null) {
                BufferedImage picture = ImageIO.read(new File(path));
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = picture.getRGB(x * picture.getWidth() / width, y * picture.getHeight() / height);
                        luma[y * width + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
                    }
                }
            }
            Class<?> planeClass = Class.forName(ImageReader.class.getName() + "$SurfaceImage$SurfacePlane",
                    false, image.getClass().getClassLoader());
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, numPlanes);
            for (int i = 0; i < numPlanes; i++) {
                byte[] chroma = new byte[Math.max(1, width / 2 * (height / 2))];
                Arrays.fill(chroma, (byte) 128);
                Array.set(planes, i, i == 0 ? plane.newInstance(image, width, 1, ByteBuffer.wrap(luma))
                        : plane.newInstance(image, width / 2, 1, ByteBuffer.wrap(chroma)));
            }
            return planes;
        }
    }
}
