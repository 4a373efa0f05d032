/*
 * Loads the native faceSmartor library when the class is first used and declares its native entry
 * points. The only Java logic prepares a classifier XML file. getCascadeFilePath makes sure a
 * single copy of that file, taken from the classpath, sits in a directory under the app's files
 * directory, and returns its absolute path.
 */
package com.dorlara.jni;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FaceSmartor {
	static {
		System.loadLibrary("faceSmartor");
	}

	/**
	 * Returns null when the URL is null or when both prefix and suffix are null. Otherwise it
	 * copies the stream in 1 KB chunks into a new temp file with a generated name. On an
	 * IOException the partial file is deleted and the error is rethrown. The streams are closed in
	 * finally.
	 */
	private static File copyToTempFile(URL url, File dir, String prefix,
			String suffix) throws IOException {
		File tmp_File = null;
		FileOutputStream out = null;
		InputStream in = url != null ? url.openStream() : null;

		if (in == null)
			return null;
		try {
			if ((prefix == null) && (suffix == null)) {
				in.close();
				return null;
			}
			tmp_File = File.createTempFile(prefix, suffix, dir);
			out = new FileOutputStream(tmp_File);
			byte[] buff = new byte[1024];
			while (true) {
				int len = in.read(buff);
				if (len == -1)
					break;
				out.write(buff, 0, len);
			}
			return tmp_File;
		} catch (IOException e) {
			if (tmp_File != null)
				tmp_File.delete();
			throw e;
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * If the directory is missing, or present and empty, a fresh copy is made. One file is reused
	 * as is. With several files, all but the last in listing order are deleted; for example, three
	 * files leave only the third. listFiles gives no guaranteed order. A missing resource makes
	 * copyToTempFile return null, so getAbsolutePath would then throw NullPointerException.
	 */
	public static String getCascadeFilePath(Context context) throws IOException {
		String  dataDir =  context.getFilesDir().toString();
		String cascadeFilePath = dataDir + "/casecadeFile";
		File cascadeFileDir = new File(cascadeFilePath);
		if (!cascadeFileDir.exists()) {
			cascadeFileDir.mkdirs();// 创建目录
			 return copyToTempFile((context.getClass()).getResource("/com/dorlara/jni/haarcascade_frontalface_alt.xml"), cascadeFileDir, "classifier", ".xml").getAbsolutePath();
		} else {
			File[] cascadeFiles = cascadeFileDir.listFiles();
			if (cascadeFiles.length==1) {
				 return cascadeFiles[0].getAbsolutePath();
			} else if (cascadeFiles.length==0) {
				 return copyToTempFile((context.getClass()).getResource("/com/dorlara/jni/haarcascade_frontalface_alt.xml"), cascadeFileDir, "classifier", ".xml").getAbsolutePath();
			}else{
				 for (int i = 0; i < cascadeFiles.length-1; i++) {
					cascadeFiles[i].delete();
				 
				 }
				 return cascadeFiles[cascadeFiles.length-1].getAbsolutePath();
			 }
		}
	}
	
	/**
	 * Implemented in the faceSmartor library; findFace takes raw image bytes, their width and
	 * height, and an orientation, and returns a Face.
	 */
	public static native void init(String path);
	public static native Face findFace(byte[] bitmap, int width, int height, int orientation);
	public static native void destroy();
	public static native int train();
	public static native double match();
	public static native int save(String path);
	public static native int load(String path);
}
