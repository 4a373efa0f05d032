/*
 * Turns files, drawables, APK archives and media into Bitmaps for display, mostly file-list
 * thumbnails and icons chosen by extension. The extension lists below drive both the type tests
 * and the branch taken in the thumbnail and icon methods. getFileThumbnail and
 * getLargeFileThumbnail decode real content for images, video, audio art and APKs and fall back to
 * bundled drawables, while getFileIconForPath only picks a bundled drawable. Image decoding runs
 * in two passes: a bounds-only decode fills the options, calculatePowerOfTwoSampleSize turns them
 * into inSampleSize, then the real decode runs. JPEG thumbnails are then rotated by their EXIF
 * orientation through getImageRotation.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.log.LogUtil;

import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 位图（Bitmap）加载工具类
 */

public class BitmapUtils {

    private static String LOG_TAG = "BitMapUtils";

    /**
     * Every lookup into these lists is a String.contains test on the whole space-separated text,
     * and callers pass extensions with their leading dot, such as ".mp4", so a match is any
     * substring of the list text rather than only a whole entry.
     */
    public static String VIDEO_EXTENSIONS = ".mp4 .avi .3gp .rmvb .wmv .mkv .flv";

    public static String IMAGE_EXTENSIONS = ".bmp .png .tiff .tif .jpg .jpeg .gif";

    public static String AUDIO_EXTENSIONS = ".mp3 .flac .ape .wav .midi .wma .vqf .aac";

    public static String CODE_EXTENSIONS = ".c .cpp .h .hpp .java .js .jsp .asp .php .py .pyw .cs .rb .pl .pm .swift .m .mm .html";

    /**
     * 计算根据图片的宽高和需要的图片的宽高计算缩放的大小
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        // 保存原图的宽和高
        double photoWidth = options.outWidth;
        double photoHeight = options.outHeight;
        // 初始缩放大小为1
        int sampleSize = 1;
        // -1 is only a placeholder; it is overwritten on every path below.
        int sampleSizeByScreen = -1;
        // 根据需要的宽高来计算屏幕所占的比例
        if (requestHeight == -1) {
            sampleSize = 1;
        } else {
            // With the arguments the callers pass (shorter requested side, requested area), this
            // is ceil(sqrt(pixels / requested area)): a 4000x3000 image with 168*168 = 28224 gives
            // sqrt(425.2) ≈ 20.6, so 21.
            sampleSize = (int) Math.ceil(Math.sqrt(photoWidth * photoHeight / requestHeight));
        }
        if (requestWidth == -1) {
            sampleSizeByScreen = 128;
        } else {
            // Whole-number ratio of each image side to the shorter requested side, the smaller one
            // kept: for 4000x3000 and 168 that is min(23, 17) = 17.
            sampleSizeByScreen = (int) Math.min(Math.floor(photoWidth / requestWidth),
                    Math.floor(photoHeight / requestWidth));
        }
        // When both values are given, the larger factor wins; in the example 17 < 21, so 21 is
        // returned. A requestWidth of -1 sets 128, so the area factor is normally the one used,
        // and both -1 give 1.
        if (sampleSizeByScreen < sampleSize) {
            return sampleSize;
        }
        if (requestHeight == -1 && requestWidth == -1) {
            return 1;
        } else if (requestWidth == -1) {
            return sampleSize;
        } else {
            return sampleSizeByScreen;
        }
    }

    /**
     * Rounds the raw factor up to a power of two while it is at most 8, otherwise up to the next
     * multiple of 8: 5 becomes 8, and 21 becomes (21 + 7) / 8 * 8 = 24. A raw factor of 1 or less
     * stays 1.
     */
    private static int calculatePowerOfTwoSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        int sampleSize = calculateSampleSize(options, requestWidth, requestHeight);
        int retSampleSize = 1;
        if (sampleSize <= 8) {
            while (retSampleSize < sampleSize) {
                retSampleSize <<= 1;
            }
        } else {
            retSampleSize = (sampleSize + 7) / 8 * 8;
        }
        return retSampleSize;
    }

    /**
     * Renders the drawable at exactly width x height, stretching it through setBounds; both sizes
     * must be positive for Bitmap.createBitmap. Drawables that report themselves opaque get
     * RGB_565, which has no alpha channel and uses half the memory of ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        int w = width;
        int h = height;

        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        //建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        //把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the package's icon, or the bundled launcher drawable when loading the icon runs out
     * of memory.
     */
    public static Drawable loadAppIcon(Context ctx, ApplicationInfo applicationInfo) {
        PackageManager pm = ctx.getPackageManager();
        Drawable icon = null;
        try {
            icon = applicationInfo.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            LogUtil.error(LOG_TAG, e.toString());
            return ctx.getDrawable(R.drawable.fragment_title_ic_launcher_new);
        }
        return icon;
    }

    /**
     * 加载APK图标
     */
    public static Drawable loadApkIcon(Context ctx, String apkPath) {
        // Reads the archive's manifest without installing it. A null result means the file could
        // not be parsed as a package; that case and an out-of-memory icon load both end at the
        // launcher fallback at the bottom.
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            /** 必须设置源文件地址sourceDir，否则找不到文件 **/
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, e.toString());
            }
        } else {
            Log.d(LOG_TAG, "packageInfo is null,apkpath=" + apkPath);
        }
        return ctx.getDrawable(R.drawable.fragment_title_ic_launcher_new);
    }

    /**
     * 从音频文件中加载缩略图
     */
    public static Bitmap loadEmbeddedPicture(Context ctx, String filePath, int reqWidth, int reqHeight) {
        // Any exception from the retriever or the decoder is logged and turns into null, as does a
        // file with no embedded picture.
        try {
            Bitmap ret = null;
            Uri uri = Uri.fromFile(new File(filePath));
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            byte[] data;
            try {
                retriever.setDataSource(ctx, uri);
                data = retriever.getEmbeddedPicture();
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                retriever.release();
            }
            if (data != null) {
                // Stays null when either requested size is not positive, so the artwork is then
                // decoded at full size.
                BitmapFactory.Options opt = null;
                if (reqWidth > 0 && reqHeight > 0) {
                    opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    // First pass only fills outWidth and outHeight; no pixels are allocated.
                    BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                    int reqBitmapSize = Math.min(reqWidth, reqHeight);
                    // Same pairing as decodeSampledFile: the shorter side as width and the area as
                    // height.
                    opt.inSampleSize = calculatePowerOfTwoSampleSize(opt, reqBitmapSize,
                            reqWidth * reqHeight); // 压缩为缩略图，然后再次加载
                    opt.inJustDecodeBounds = false;
                    opt.inInputShareable = true;
                    opt.inPurgeable = true;
                }
                ret = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            }
            return ret;
        } catch (Exception e) {
            LogUtil.exception(LOG_TAG, e);
            return null;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap object. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * 根据文件的路径来加载相应的图片
     *
     * @param imgFile   需要被加载的图片文件
     * @param reqWidth  需要加载的图片的宽度
     * @param reqHeight 需要加载的图片的高度
     * @return 被加载好的图片
     */
    public static Bitmap decodeSampledFile(File imgFile, int reqWidth, int reqHeight) {
        // A null or missing file gives null before any decode.
        if (imgFile == null || !imgFile.exists())
            return null;
        // 文件的路径
        String filePath = imgFile.getAbsolutePath();
        BitmapFactory.Options options = null;
        // Non-positive requested sizes skip sampling, and the file is decoded at full size with
        // null options.
        if (reqWidth > 0 && reqHeight > 0) {
            // 设置解析属性，只获取相关属性，但是不解析图片本身
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // For 60x90 the shorter side 60 and the area 5400 are passed; a 400x300 image gives a
            // raw factor of 5, which is rounded to 8, so about one eighth of each side comes back.
            options.inSampleSize = calculatePowerOfTwoSampleSize(options, Math.min(reqWidth, reqHeight),
                    reqWidth * reqHeight); // 压缩为缩略图，然后再次加载
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }
        try {
            return BitmapFactory.decodeFile(imgFile.getPath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取文件类型的字符串的展示模式
     *
     * @param ctx 上下文
     * @param f   需要查询的文件
     */
    public static String getFileTypeString(Context ctx, File f) {
        // Tests run in the order APK, no extension, image, video, audio. An extension that matches
        // none of them falls back to the generic file label, the same as the extensionless case.
        return isApkFile(f.getAbsolutePath()) ? ctx.getString(R.string.file_type_apk)
                : FileUtils.getFileExtension(f.getAbsolutePath()).isEmpty() ? ctx.getString(R.string.file_type_file)
                : IMAGE_EXTENSIONS.contains(FileUtils.getFileExtension(f.getAbsolutePath()).toLowerCase(Locale.ROOT))
                ? ctx.getString(R.string.file_type_img)
                : VIDEO_EXTENSIONS.contains(FileUtils.getFileExtension(f.getAbsolutePath()).toLowerCase(Locale.getDefault()))
                ? ctx.getString(R.string.file_type_video)
                : AUDIO_EXTENSIONS.contains(FileUtils.getFileExtension(f.getAbsolutePath()).toLowerCase(Locale.getDefault()))
                ? ctx.getString(R.string.file_type_audio)
                : ctx.getString(R.string.file_type_file);
    }

    /**
     * 获取文件图像的大小
     */
    public static Point getImageSize(File f) {
        // Bounds-only decode, so no pixel memory is used. When the file cannot be decoded,
        // BitmapFactory reports -1 in the size fields.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 这里设置为true，则decode时不返回Bitmap，而只是把宽、高等信息赋值给opts参数
        BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
        return new Point(opts.outWidth, opts.outHeight);
    }

    /**
     * 加载位图
     */
    public static Bitmap loadBitmap(String path) {
        // Full-resolution decode with no sampling. A missing path gives null, and BitmapFactory
        // also returns null for a file it cannot decode.
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        } else {
            return null;
        }
    }

    /**
     * 过去文件的缩略图
     *
     * @param f 文件对象
     * @return 文件的缩略图
     */
    @SuppressLint("DefaultLocale")
    public static Bitmap getFileThumbnail(File f, Context ctx) {
        // Picks a branch by the text from the last dot in the name, lower-cased with the default
        // locale except in the image test. A name with a dot but an extension that no branch
        // matches returns null; a name without any dot gets the unknown-format icon.
        Bitmap thumbnail = null;
        String fileName = f.getName();
        if (fileName.lastIndexOf(".") != -1) {
            String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            if (ext.toLowerCase().equals(".yys")) {
                thumbnail = toBitmap(ctx.getDrawable(R.mipmap.encrypt_main_page));
            } else if (AUDIO_EXTENSIONS.contains(ext.toLowerCase()) && !ext.toLowerCase().equals(".wma")
                    && !ext.toLowerCase().equals(".wav")) {
                // Every audio-list entry except .wma and .wav shares the mp3 icon; those two get
                // their own icons in the next branches.
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_mp3));
            } else if (ext.toLowerCase().equals(".wma")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_wma));
            } else if (ext.toLowerCase().equals(".wav")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_wav));
            } else if (VIDEO_EXTENSIONS.contains(ext.toLowerCase())) {
                // Grabs a frame from the video at MINI_KIND size; null means no frame could be
                // produced, and the media icon is shown instead.
                thumbnail = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumbnail == null) {
                    return toBitmap(ctx.getDrawable(R.drawable.format_media));
                }
                // 将“媒体”文件的缩略图转换为方形
                int cube = Math.min(thumbnail.getHeight(), thumbnail.getWidth());
                // cube ends up as the shorter side either way. extractThumbnail then crops the
                // centre to a square, so a 512x384 frame becomes 384x384.
                if (thumbnail.getHeight() > thumbnail.getWidth()) {
                    cube = thumbnail.getWidth();
                } else {
                    cube = thumbnail.getHeight();
                }
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, cube, cube);
            } else if (IMAGE_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                // Sampled decode aimed at 60x90. A missing file, or one that cannot be decoded,
                // shows the broken-picture icon.
                thumbnail = decodeSampledFile(f, 60, 90);
                if (thumbnail == null) {
                    return toBitmap(ctx.getDrawable(R.drawable.format_picture_broken));
                }
                // Only .jpg and .jpeg files can give a non-zero angle.
                int angle = getImageRotation(f.getAbsolutePath());
                if (angle > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    // Makes a filtered, rotated copy; the original is recycled straight after
                    // because only the rotated copy is returned.
                    Bitmap rotateBmp = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                    thumbnail.recycle();
                    // The target size equals the bitmap's own size, so no crop to another shape
                    // happens here.
                    return ThumbnailUtils.extractThumbnail(rotateBmp, rotateBmp.getWidth(), rotateBmp.getHeight());
                }
                return ThumbnailUtils.extractThumbnail(thumbnail, thumbnail.getWidth(), thumbnail.getHeight());
            } else if (ext.toLowerCase().equals(".apk")) {
                // loadApkIcon is called again for the conversion, so the archive is parsed twice.
                if (loadApkIcon(ctx, f.getAbsolutePath()) != null) {
                    thumbnail = toBitmap(loadApkIcon(ctx, f.getAbsolutePath()));
                } else
                    thumbnail = null;
            } else if (ext.toLowerCase().equals(".txt")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_text));
            } else if (ext.toLowerCase().equals(".pdf")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_pdf));
            } else if (ext.toLowerCase().equals(".pptx")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_pptx));
            } else if (ext.toLowerCase().equals(".xlsx")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_xlsx));
            } else if (ext.toLowerCase().equals(".docx") || ext.toLowerCase().equals(".doc")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_docx));
            } else if (ext.toLowerCase().equals(".rar")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_rar));
            } else if (ext.toLowerCase().equals(".zip") || ext.toLowerCase().equals(".gz")
                    || ext.toLowerCase().equals(".tar") || ext.toLowerCase().equals(".7z")
                    || ext.toLowerCase().equals(".bz2")) {
                // All five archive extensions share the zip icon.
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_zip));
            } else if (ext.toLowerCase().equals(".stl") || ext.toLowerCase().equals(".obj")
                    || ext.toLowerCase().equals(".md2") || ext.toLowerCase().equals(".3ds")
                    || ext.toLowerCase().equals(".fbx")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.model_3d));
            } else if (CODE_EXTENSIONS.contains(ext.toLowerCase())) {
                thumbnail = toBitmap(ctx.getDrawable(R.mipmap.code_program_icon));
            }

        } else {
            thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_unknown));
        }
        return thumbnail;
    }

    /**
     * 过去文件的缩略图
     *
     * @param f 文件对象
     * @return 文件的缩略图
     */
    @SuppressLint("DefaultLocale")
    public static Bitmap getLargeFileThumbnail(File f, Context ctx) {
        // Larger variant aimed at 168 px. Unlike getFileThumbnail, it reads embedded art for audio
        // too, and any extension outside audio, video, image and APK gets the unknown-format icon
        // instead of null. Null comes back when audio has no readable art or a video frame cannot
        // be made.
        Bitmap thumbnail = null;
        String fileName = f.getName();
        if (fileName.lastIndexOf(".") != -1) {
            String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            if (AUDIO_EXTENSIONS.contains(ext.toLowerCase())) {
                thumbnail = loadEmbeddedPicture(ctx, f.getAbsolutePath(), 168,
                        168);
            } else if (VIDEO_EXTENSIONS.contains(ext.toLowerCase())) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumbnail == null) {
                    // No fallback icon here, unlike getFileThumbnail.
                    return null;
                }
                // 将“媒体”文件的缩略图转换为方形
                int cube = Math.min(thumbnail.getHeight(), thumbnail.getWidth());
                if (thumbnail.getHeight() > thumbnail.getWidth()) {
                    cube = thumbnail.getWidth();
                } else {
                    cube = thumbnail.getHeight();
                }
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, cube, cube);
            } else if (IMAGE_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                // A 168x168 request passes 168 and 28224 to the sample-size calculation.
                thumbnail = decodeSampledFile(f, 168, 168);
                if (thumbnail == null) {
                    return toBitmap(ctx.getDrawable(R.drawable.format_picture_broken));
                }
                int angle = getImageRotation(f.getAbsolutePath());
                if (angle > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    Bitmap rotateBmp = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                    thumbnail.recycle();
                    return ThumbnailUtils.extractThumbnail(rotateBmp, rotateBmp.getWidth(), rotateBmp.getHeight());
                }
                return ThumbnailUtils.extractThumbnail(thumbnail, thumbnail.getWidth(), thumbnail.getHeight());
            } else if (ext.toLowerCase().equals(".apk")) {
                if (loadApkIcon(ctx, f.getAbsolutePath()) != null) {
                    thumbnail = toBitmap(loadApkIcon(ctx, f.getAbsolutePath()));
                } else
                    thumbnail = null;
            } else {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_unknown));
            }
        } else {
            thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_unknown));
        }
        return thumbnail;
    }

    /**
     * Chooses a bundled icon from the path's extension without opening the file. Images, videos
     * and APKs get generic icons rather than content, and only .mp3, .ape and .flac take the mp3
     * icon. Unmatched extensions and paths without a dot return null.
     */
    public static Bitmap getFileIconForPath(Context ctx, String filePath) {
        Bitmap thumbnail = null;
        if (filePath.lastIndexOf(".") != -1) {
            String ext = filePath.substring(filePath.lastIndexOf("."), filePath.length());

            // .yys and the code list are tested before the audio and media branches, so they take
            // precedence.
            if (ext.toLowerCase().equals(".yys")) {
                thumbnail = toBitmap(ctx.getDrawable(R.mipmap.encrypt_main_page));
            } else if (CODE_EXTENSIONS.contains(ext.toLowerCase())) {
                thumbnail = toBitmap(ctx.getDrawable(R.mipmap.code_program_icon));
            } else if (ext.toLowerCase().equals(".mp3") || ext.toLowerCase().equals(".ape")
                    || ext.toLowerCase().equals(".flac")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_mp3));
            } else if (ext.toLowerCase().equals(".wma")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_wma));
            } else if (ext.toLowerCase().equals(".wav")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_wav));
            } else if (VIDEO_EXTENSIONS.contains(ext.toLowerCase())) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.format_media));
            } else if (IMAGE_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_jpeg));
            } else if (ext.toLowerCase().equals(".apk")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.android_apk));
            } else if (ext.toLowerCase().equals(".txt")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_text));
            } else if (ext.toLowerCase().equals(".pdf")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_pdf));
            } else if (ext.toLowerCase().equals(".pptx")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_pptx));
            } else if (ext.toLowerCase().equals(".xlsx")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_xlsx));
            } else if (ext.toLowerCase().equals(".docx") || ext.toLowerCase().equals(".doc")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_docx));
            } else if (ext.toLowerCase().equals(".rar")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_rar));
            } else if (ext.toLowerCase().equals(".zip")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.file_format_zip));
            } else if (ext.toLowerCase().equals(".stl") || ext.toLowerCase().equals(".obj")
                    || ext.toLowerCase().equals(".md2") || ext.toLowerCase().equals(".3ds")) {
                thumbnail = toBitmap(ctx.getDrawable(R.drawable.model_3d));
            }
        }

        return thumbnail;
    }

    /**
     * 判断一个文件是否是apk文件
     *
     * @param filePath 文件的路径
     * @return true：是一个apk文件 false：是一个非apk文件
     */
    public static boolean isApkFile(String filePath) {
        // The extension strings compared here include the leading dot; a null or empty extension
        // means the file is not treated as an APK.
        String fileExt = FileUtils.getFileExtension(filePath);
        if (fileExt != null && !fileExt.equals("")) {
            if (".apk".equals(fileExt.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断一个文件是否是音频文件
     *
     * @param f 文件
     * @return true：音频文件 false：非音频文件
     */
    public static boolean isAudioFile(File f) {
        String ext = FileUtils.getFileExtension(f.getAbsolutePath());
        // The empty check matters because every string contains "", so an empty extension would
        // otherwise count as audio.
        return !ext.isEmpty() && AUDIO_EXTENSIONS.contains(ext.toLowerCase(Locale.getDefault()));
    }

    /**
     * 判断是否是媒体文件
     *
     * @param filePath 文件路径
     * @return 是否是媒体文件
     */
    public static boolean isMediaFile(String filePath) {
        String fileExt = FileUtils.getFileExtension(filePath);
        // An empty extension is excluded first because contains("") is true for every list.
        if (fileExt != null && !fileExt.equals("")) {
            if (IMAGE_EXTENSIONS.contains(fileExt.toLowerCase(Locale.ROOT)) ||
                    VIDEO_EXTENSIONS.contains(fileExt.toLowerCase(Locale.getDefault())) ||
                    AUDIO_EXTENSIONS.contains(fileExt.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是可以分享播放的格式（图片、视频、音频）
     */
    public static boolean isSupportedFormat(File f) {
        // Same test as isMediaFile, applied to the absolute path.
        return isMediaFile(f.getAbsolutePath());
    }

    /**
     * 判断一个文件是否是视频文件
     *
     * @param f 文件
     * @return true：视频文件 false：非视频文件
     */
    public static boolean isVideoFile(File f) {
        String ext = FileUtils.getFileExtension(f.getAbsolutePath());
        // The empty check stops contains("") from matching every file.
        return !ext.isEmpty() && VIDEO_EXTENSIONS.contains(ext.toLowerCase(Locale.getDefault()));
    }

    /**
     * 图片旋转角度获取
     */
    public static int getImageRotation(String filePath) {
        int rotate = 0;
        // Returns 0, 90, 180 or 270 degrees; files that are not .jpg or .jpeg return 0 without
        // being opened.
        String fileExt = FileUtils.getFileExtension(filePath);
        fileExt = fileExt.toLowerCase(Locale.getDefault());
        if (!fileExt.equals(".jpg") && !fileExt.equals(".jpeg")) {
            return rotate;
        } else {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Mirrored or transposed orientations and a missing tag fall through and stay 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
            } catch (IOException e) {
                // Unreadable EXIF data leaves the result at 0.
                Log.w(LOG_TAG, "未能获取到图片朝向，默认输出。");
            }
        }
        return rotate;
    }

    /**
     * PNG is lossless, so compress ignores the quality value of 100. The stream is neither flushed
     * nor closed here; the caller owns it.
     */
    public static void writePng(Bitmap mBitmap, FileOutputStream output) {
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
    }

    public static void saveBitmap(Bitmap bitmap, String tofilePath, String filename)
            throws FileNotFoundException {
        // Creates any missing directories, then writes the PNG to tofilePath/filename, replacing
        // an existing file. A FileNotFoundException from opening the stream propagates, while a
        // failing close is only logged.
        File mPath = new File(tofilePath);
        if (!mPath.exists()) {
            mPath.mkdirs();
        }
        File mFile = new File(mPath.toString() + "/" + filename);
        // The stream is closed here after writing, since the caller has no handle to close it.
        FileOutputStream fos = new FileOutputStream(mFile);
        try {
            writePng(bitmap, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, e.toString());
            }
        }
    }
}
