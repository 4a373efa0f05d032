/*
 * Produces icons for file-list rows and installed apps, using two shared maps. tasks maps a file
 * path or package name to its running ThumbnailTask, and bitmapCache keeps soft references to
 * finished bitmaps under the same keys. loadThumbnail and loadAppIcon first try the memory cache,
 * then either set an image at once or start a task. The task looks for a disk file named by an MD5
 * of the key, builds the bitmap when it is missing, stores it on disk and in memory, and gives it
 * to the callback on the main thread.
 */
package com.dorlara.filemanager.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import app.device.BitmapUtils;
import app.device.DensityUtils;
import app.device.FileUtils;
import app.device.Md5Util;
import app.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailLoader {
    /**
     * Written by the load methods and cleared per key in onPostExecute, which AsyncTask runs on
     * the main thread.
     */
    private HashMap<String, ThumbnailTask> tasks = new HashMap<>();
    /**
     * Synchronized because doInBackground writes it from a worker thread while the load methods
     * read it; soft references let the garbage collector drop bitmaps when memory runs low.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<>());


    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap, String path, ViewGroup listView);
    }

    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private String filePath;
        private ApplicationInfo appInfo;
        private ThumbnailCallback callback;
        private String cacheDir;
        private Context context;
        private ViewGroup parent;
        private String key;

        /**
         * The package name takes the place of a file path, so both caches and the task map are
         * keyed by package; the ImageView argument is not kept.
         */
        public ThumbnailTask(ApplicationInfo appInfo, ImageView imageView, String cacheDir, Context context,
                ViewGroup parent, String key, ThumbnailCallback cb) {
            filePath = appInfo.packageName;
            this.appInfo = appInfo;
            this.cacheDir = cacheDir;
            this.key = key;
            this.context = context;
            callback = cb;
            this.parent = parent;

        }

        public ThumbnailTask(String path, ImageView imageView,
                String cacheDir, String key, Context context, ViewGroup parent,
                ThumbnailCallback callback1) {
            super();
            filePath = path;
            this.cacheDir = cacheDir;
            this.context = context;
            callback = callback1;
            this.parent = parent;
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // A null path yields a null result, which skips both the memory cache and the
            // callback.
            if (filePath == null) {
                return null;
            }
            Bitmap img = null;
            if (appInfo != null) {// app_icon
                // The disk file lives under cacheDir/appIcons and is named from the package name
                // plus key, so a different key gives a new file instead of reusing an old icon.
                String md5Name = Md5Util.md5(appInfo.packageName + "/" + key);
                String fileName = cacheDir + "/appIcons" + "/"
                        + md5Name;
                img = BitmapUtils.loadBitmap(fileName);
                if (img == null) {
                    Drawable drawable = BitmapUtils.loadAppIcon(context,
                            appInfo);
                    img = BitmapUtils.toBitmap(drawable);
                    // A failed save is only logged; the freshly built icon is still returned and
                    // cached in memory.
                    if (img != null) {
                        try {
                            BitmapUtils.saveBitmap(img, cacheDir+"/appIcons", md5Name);
                        } catch (FileNotFoundException e) {
                            LogUtil.exception("ThumbnailDownloader", e);
                        }
                    }

                }
            } else {
                try {
                    // The name hashes the parent directory plus key, so the key must tell apart
                    // files in the same directory or they share one cache file.
                    String md5Name = Md5Util.md5(FileUtils.getParentDir(filePath) + key);
                    String fileName = cacheDir + "/" + md5Name;
                    img = BitmapUtils.loadBitmap(fileName);
                    if (img == null) {
                        img = BitmapUtils.getLargeFileThumbnail(new File(filePath), context);
                        if (img != null) {
                            BitmapUtils.saveBitmap(img, cacheDir, md5Name);
                        } else {
                            // When no thumbnail can be built, a bundled placeholder is picked by
                            // extension, checked in the order video, image, audio, then unknown;
                            // placeholders go to the memory cache but are never written to disk.
                            if (BitmapUtils.VIDEO_EXTENSIONS.contains(FileUtils.getFileExtension(filePath))) {
                                img = BitmapUtils.toBitmap(context.getDrawable(R.drawable.format_media));
                            } else if (BitmapUtils.IMAGE_EXTENSIONS.contains(FileUtils.getFileExtension(filePath))) {
                                img = BitmapUtils.toBitmap(context.getDrawable(R.drawable.format_picture_broken));
                            } else if (BitmapUtils.AUDIO_EXTENSIONS.contains(FileUtils.getFileExtension(filePath))) {
                                img = BitmapUtils.toBitmap(context.getDrawable(R.drawable.file_format_mp3));
                            } else {
                                img = BitmapUtils.toBitmap(context.getDrawable(R.drawable.file_format_unknown));
                            }
                        }

                    }
                } catch (Exception e) {
                    // A failure leaves img as it was at that point, so a bitmap built before a
                    // failed save is still returned.
                    e.printStackTrace();
                }
            }
            if (img != null) {
                bitmapCache.put(filePath, new SoftReference<>(img));
            }
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The task is removed whatever the result, so later requests for that path can retry.
            if (callback != null && result != null) {
                // A null result skips the callback, so the view keeps whatever it showed before.
                callback.onThumbnailLoaded(result, filePath, parent);
            }
            removeTask(filePath);
            super.onPostExecute(result);
        }

    }

    /**
     * A missing view always allows loading; otherwise its tag is looked up as a key in tasks.
     */
    private boolean shouldLoad(ImageView imageView) {
        if (imageView == null) {
            return true;
        }
        String filePath = (String) imageView.getTag();
        return !isLoading(filePath);
    }

    private boolean isLoading(String path) {
        if (tasks != null && tasks.get(path) != null) {
            return true;
        }
        return false;
    }

    private void removeTask(String key) {
        if (key != null && tasks != null && tasks.get(key) != null) {
            tasks.remove(key);
        }
    }

    /**
     * A cached icon is used only while the view's tag still equals the package name, which keeps
     * recycled rows from showing another app's icon.
     */
    public void loadAppIcon(ApplicationInfo appinfo, ImageView imageView,
            String cacheDir, Context context,
            ViewGroup parent, String key,
            ThumbnailCallback callback) {
        String filePath = appinfo.packageName;
        Bitmap bitmap = null;
        SoftReference<Bitmap> softRef = bitmapCache.get(filePath);
        if (softRef!=null) {
            bitmap = softRef.get();
        }
        if (softRef!=null&&imageView != null && bitmap != null && filePath.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (filePath != null) {
            if (!shouldLoad(imageView)) {
                return;
            }
            ThumbnailTask task = new ThumbnailTask(appinfo, imageView,
                    cacheDir, context, parent, key, callback);
            // Registered and run only when a view exists, so every entry is removed by onPostExecute.
            if (imageView != null) {
                tasks.put(filePath, task);
                task.execute();
            }

        }
    }

    /**
     * Only the memory cache is emptied; disk files and running tasks are left as they are.
     */
    public void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    public void loadThumbnail(String path, ImageView imageView, String cacheDir, String key,
                              Context context, ViewGroup listView, TextView nameView,
                              ThumbnailCallback callback) {
        // Cleared first so a recycled row does not keep the previous file's extension label.
        nameView.setText("");
        Bitmap bitmap = null;
        Bitmap cachedBitmap = null;
        String preTag = "";

        SoftReference<Bitmap> softRef = bitmapCache.get(path);
        if (softRef != null) {
            cachedBitmap = softRef.get();
        }
        try {
            // The tag is expected to be a JSON string holding "thumbnailIVTag"; if parsing fails,
            // preTag stays empty and the cache hit below is skipped.
            JSONObject jsonObject = new JSONObject(imageView.getTag().toString());
            preTag = jsonObject.getString("thumbnailIVTag");
        } catch (JSONException e) {
        }
        // Ten density-independent pixels, turned into pixels for this screen.
        int padding = DensityUtils.dp2px(context, 10f);
        // A cache hit repeats the same padding and background rules as the uncached branches below
        // before setting the cached bitmap.
        if (softRef != null && imageView != null && cachedBitmap != null && preTag.equals(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
            } else if (BitmapUtils.isApkFile(key) || BitmapUtils.isMediaFile(key)) {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setBackgroundResource(R.drawable.circle_view_selector_hide);
            } else {
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
            }
            imageView.setImageBitmap(cachedBitmap);
            return;
        }
        File file = new File(path);
        // Folders get a bundled icon straight away, with no task and no cache entry.
        if (file.isDirectory()) {
            bitmap = BitmapUtils.toBitmap(context.getDrawable(R.drawable.format_folder_white));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
        } else if (BitmapUtils.isApkFile(key) || BitmapUtils.isMediaFile(key)) {
            // APK and media files get zero padding and the hidden background, and their image
            // arrives later through the callback; bitmap stays null here, so the view's current
            // image is left until then.
            imageView.setPadding(0, 0, 0, 0);
            imageView.setBackgroundResource(R.drawable.circle_view_selector_hide);
            if (path != null) {
                if (!shouldLoad(imageView)) {
                    return;
                }
                ThumbnailTask task = new ThumbnailTask(path, imageView,
                        cacheDir, key, context, listView, callback);
                tasks.put(path, task);
                task.execute();
            }
        } else {
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
            // Other files are handled synchronously on the calling thread; when no thumbnail comes
            // back, the image is cleared and the upper-cased extension is shown as text instead.
            bitmap = BitmapUtils.getFileThumbnail(file, context);
            if (bitmap == null) {
                nameView.setText(FileUtils.getExtensionName(file.getName()).toUpperCase());
                imageView.setImageBitmap(null);
            }
        }
        // Only the folder icon and a synchronous thumbnail reach this point with a bitmap.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
