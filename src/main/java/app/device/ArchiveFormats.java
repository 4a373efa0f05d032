/*
 * Gathers the directories the app treats as storage roots and keeps the latest list in the shared
 * static storagePaths, which containsStoragePath then searches. listStoragePaths combines three
 * sources: the primary external storage directory, writable mount points parsed from the output of
 * the mount command, and readable volumes that StorageManager reports through reflection.
 * getStoragePaths wraps it and, when the command fails, lists only the directory and the volumes.
 * Each listing method replaces storagePaths, so the list reflects whichever method ran last.
 * ensureThumbnailDir separately creates a thumbnails folder under the external cache directory and
 * records its path once in thumbnailDir.
 */
package app.device;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import app.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ArchiveFormats {
    /**
     * Empty until ensureThumbnailDir first runs; after that it keeps its first value even if the
     * method is called again with another context.
     */
    public static String thumbnailDir="";
    /**
     * Null until one of the listing methods runs. Each of them replaces it with the very list it
     * returns, so callers and this field share one list object.
     */
    public static List<String> storagePaths;

    public static void ensureThumbnailDir(Context context)
    {
        //初始化缩略图location
        File file =new File(context.getExternalCacheDir()+"/thumbnails/");
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders on the way.
            file.mkdirs();
        }
        if(thumbnailDir.equals("")) {
            // File drops the trailing slash when it normalizes the path, so the stored value ends
            // in thumbnails.
            thumbnailDir=file.toString();
        }
    }

    /**
     * 通过外部存储目录和mount命令的输出列出可用的存储路径
     * @return
     * @throws IOException
     */
    public static List<String> listStoragePaths(Context context)throws IOException {
        List<String> ret = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        File sdDir = Environment.getExternalStorageDirectory();

        // The primary directory goes first so the mount scan below can skip it and it appears only
        // once in the result.
        if (state.equals(Environment.MEDIA_MOUNTED) && sdDir.exists() && sdDir.isDirectory()) {
            ret.add(sdDir.getAbsolutePath());
        }

        // Each line of output describes one mount. A failure to run the command or read its output
        // surfaces as the IOException this method declares.
        Process p = Runtime.getRuntime().exec("mount");
        InputStream is = p.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line;

        while((line = br.readLine()) != null) {

            // 只保留fat、fuse和storage相关的挂载行
            if (!line.contains("fat")
                    && !line.contains("fuse")
                    && !line.contains("storage")) {
                continue;
            }

            // 将一些挂载点进行过滤
            if (line.contains("secure")) continue;
            if (line.contains("asec")) continue;
            if (line.contains("firmware")) continue;
            if (line.contains("shell"))  continue;
            if (line.contains("obb"))    continue;
            if (line.contains("legacy")) continue;
            // This check covers the whole line, so a device name or option that contains data also
            // rejects the mount.
            if (line.contains("data")) continue;

            // Fields are split on single spaces and the second one is taken as the mount point;
            // for example, "/dev/fuse /storage/sdcard1 fuse rw" yields /storage/sdcard1. Lines
            // with fewer than two fields are skipped.
            String items[] = line.split(" ");

            if (1 >= items.length) continue;

            String path = items[1];

            if (!path.contains("/")) continue;
            // Lowercase data was already rejected by the whole-line check above, so only the
            // capitalized form is new here.
            if (path.contains("data") || path.contains("Data")) continue;

            File pathFile = new File(items[1]);
            // Only existing, writable directories count, and the primary directory is excluded
            // because it was already added.
            if (pathFile.exists() && pathFile.isDirectory() && pathFile.canWrite()
                    && !path.equals(sdDir.getAbsolutePath())) {
                ret.add(path);
            }
        }
        br.close();
        // listVolumePaths also sets storagePaths, so it runs before ret takes its place.
        List<String> volumePaths = listVolumePaths(context);
        storagePaths=ret;

        // Volumes are appended only when not already present, so the order is primary directory,
        // then mount points, then any extra volumes.
        for (String storagePath : volumePaths) {
            if (!storagePaths.contains(storagePath))
            {
                storagePaths.add(storagePath);
            }
        }
        return storagePaths;
    }

    /**
     * 同 listStoragePaths，但不抛出异常：mount 命令失败时只列外部存储目录和存储卷
     */
    public static List<String> getStoragePaths(Context context) {
        try {
            return listStoragePaths(context);
        } catch (IOException e) {
            // When mount fails, the mount scan is dropped and the list is rebuilt from the primary
            // directory and the volumes, with the same duplicate check, then published to
            // storagePaths.
            LogUtil.exception("ArchiveFormats", e);
            List<String> ret = new ArrayList<>();
            File sdDir = Environment.getExternalStorageDirectory();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdDir.isDirectory()) {
                ret.add(sdDir.getAbsolutePath());
            }
            for (String storagePath : listVolumePaths(context)) {
                if (!ret.contains(storagePath)) {
                    ret.add(storagePath);
                }
            }
            storagePaths = ret;
            return ret;
        }
    }

    // 通过反射调用StorageManager.getVolumeList获取所有可读的存储卷路径
    public static List<String> listVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumeList is reached through reflection, and each element of the returned array
            // is read with Array and StorageVolume's getPath and isRemovable.
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeElement);
                File pathFile=new File(path);
                LogUtil.debug("jucf", "path==" + path + ",removable=" + isRemovableResult+"pathFile.canRead()="+pathFile.canRead());
                // Only readable paths are kept; isRemovable is read just for the debug log.
                if(pathFile.canRead()){
                    paths.add(path);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached both on success and after a caught reflection error, so storagePaths may hold a
        // partial or empty list.
        storagePaths=paths;
        return paths;
    }

        /**
         * 判断slashMindedFile是否为某个存储根目录
         * @param slashMindedFile
         * @return
         */
        public static boolean containsStoragePath(String slashMindedFile)
    {
        // Uses exact string equality, so a path with a trailing slash or a subfolder of a root
        // does not match. storagePaths must already have been set by a listing method.
        for (int i = 0; i < storagePaths.size(); i++) {
            if (storagePaths.get(i).equals(slashMindedFile)) {
                return true;
            }
        }
        return false;
    }
}
