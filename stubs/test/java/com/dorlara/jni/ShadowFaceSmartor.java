/*
 * Stand-in for the native face library behind com.dorlara.jni.FaceSmartor (libfaceSmartor.so,
 * not available here): a Robolectric shadow (com.dorlara.jni is in instrumentedPackages, so the
 * System.loadLibrary call becomes a no-op). A "face" is the bounding box of the pixels of the luma
 * frame that stand out from its mean brightness; its feature is that box scaled to 8x8 mean lumas.
 * train() adds the last feature to the model and returns the sample count, match() returns the
 * mean luma distance of the last feature to the model's mean (lower is better), save/load write
 * and read the model as text.
 */
package com.dorlara.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Implements(FaceSmartor.class)
public class ShadowFaceSmartor {
    private static final int GRID = 8;
    private static final int CONTRAST = 32;

    private static String cascadePath;
    private static double[] lastFeature;
    private static final List<double[]> model = new ArrayList<>();

    @Implementation
    protected static void init(String path) {
        cascadePath = path;
    }

    @Implementation
    protected static synchronized Face findFace(byte[] y, int width, int height, int orientation) {
        lastFeature = null;
        if (y == null || width <= 0 || height <= 0 || y.length < width * height) {
            return null;
        }
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += y[i] & 0xff;
        }
        int mean = (int) (sum / (width * height));
        int left = width, top = height, right = -1, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (Math.abs((y[row * width + col] & 0xff) - mean) > CONTRAST) {
                    left = Math.min(left, col);
                    right = Math.max(right, col);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                }
            }
        }
        int faceWidth = right - left + 1;
        int faceHeight = bottom - top + 1;
        if (right < 0 || faceWidth < GRID || faceHeight < GRID) {
            return null;
        }
        double[] feature = new double[GRID * GRID];
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                int cell = ((row - top) * GRID / faceHeight) * GRID + (col - left) * GRID / faceWidth;
                feature[cell] += y[row * width + col] & 0xff;
            }
        }
        double cellArea = (double) faceWidth * faceHeight / (GRID * GRID);
        for (int i = 0; i < feature.length; i++) {
            feature[i] /= cellArea;
        }
        lastFeature = feature;
        Face face = new Face();
        set(face, "x", left);
        set(face, "y", top);
        set(face, "width", faceWidth);
        set(face, "height", faceHeight);
        return face;
    }

    private static void set(Face face, String name, int value) {
        try {
            Field field = Face.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(face, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static synchronized int train() {
        if (lastFeature != null) {
            model.add(lastFeature);
        }
        return model.size();
    }

    @Implementation
    protected static synchronized double match() {
        if (lastFeature == null || model.isEmpty()) {
            return Double.MAX_VALUE;
        }
        double distance = 0;
        for (int i = 0; i < lastFeature.length; i++) {
            double mean = 0;
            for (double[] sample : model) {
                mean += sample[i];
            }
            distance += Math.abs(lastFeature[i] - mean / model.size());
        }
        return distance / lastFeature.length;
    }

    @Implementation
    protected static synchronized int save(String path) {
        try (FileWriter writer = new FileWriter(path)) {
            for (double[] sample : model) {
                StringBuilder line = new StringBuilder();
                for (double v : sample) {
                    line.append(v).append(' ');
                }
                writer.write(line.toString().trim() + "\n");
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int load(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        List<double[]> samples = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length != GRID * GRID) {
                    continue;
                }
                double[] sample = new double[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    sample[i] = Double.parseDouble(parts[i]);
                }
                samples.add(sample);
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        model.clear();
        model.addAll(samples);
        return 0;
    }

    /**
     * Releases the last frame; the model stays, so a later login still matches.
     */
    @Implementation
    protected static synchronized void destroy() {
        lastFeature = null;
    }

    /** Model size, for the run's own checks. */
    public static synchronized int modelSize() {
        return model.size();
    }

    @Resetter
    public static synchronized void reset() {
        model.clear();
        lastFeature = null;
        cascadePath = null;
    }
}
