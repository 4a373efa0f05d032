/*
 * Reads the device's media database through ContentResolver queries on the external image, audio
 * and video tables. The count methods return row totals; for audio, only rows flagged as music are
 * counted. loadImages and loadVideos build MyImage or MyVideo beans from the query columns. The
 * loadImageFiles, loadAudioFiles and loadVideoFiles methods build FileInfo2 entries keyed by
 * absolute path for file-list display. These three take their sort order from
 * SettingsUtil.getSortOption and read date and size from the file on disk rather than the query,
 * formatting them with DateFormatter.formatDate and FileUtils.formatFileSize.
 */
package app.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.MyImage;
import com.dorlara.filemanager.bean.MyVideo;
import com.dorlara.filemanager.bean.ViewState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaCounter {
	/**
	 * Log tag used by loadImages.
	 */
	private static String TAG = "MediaFileUtils";

    static {
        Uri.parse("content://media/external/audio/albumart");
    }

	/**
	 * 统计手机中的图片数量
	 */
	public static int countImages(Context context) {
		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
		// Only the row count matters here, and the projected columns are never read. There is no
		// selection, so every image row on external storage counts.
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.DATA }, null, new String[]{},
				null);
		int cnt=cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * 获取手机的所有图片
	 */
	public static List<MyImage> loadImages(Context context) {
		List<MyImage> imageList = new ArrayList<MyImage>();

		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.ORIENTATION,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT,
						MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.DATA }, null, new String[]{},
				null);

		// No sort order is given to the query, so rows arrive in the provider's default order.
		while(cursor.moveToNext()) {
			int id = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID));  // 图片ID
			// getColumnIndex, unlike getColumnIndexOrThrow, does not throw when a column is
			// absent; both forms are used in this loop.
			int pathColumn=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String filePath = cursor.getString(pathColumn);  // 路径
			String title = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));  // 标题
			long filesize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));  // 大小
			String description = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)); // 描述
			// The ORIENTATION column gives the rotation in degrees, which is stored as the bean's
			// rotation.
			int degree = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)); // 角度
			int width = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));  // 宽度
			int height = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)); // 高度

			MyImage imageItem = new MyImage();
			imageItem.setId(id);
			imageItem.setWidth(width);
			imageItem.setHeight(height);
			imageItem.setFilePath(filePath);
			imageItem.setFileSize(filesize);
			imageItem.setTitle(title);
			imageItem.setRotation(degree);

			imageList.add(imageItem);
		}
		Log.d(TAG,"cursor.getCount()="+cursor.getCount());
		cursor.close();
		return imageList;
	}

	/**
	 * 获取手机的所有图片
	 */
	public static LinkedHashMap<String,FileInfo2> loadImageFiles(Context context) {
		LinkedHashMap<String,FileInfo2> imageList = new LinkedHashMap<>();

		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();

		String sortOrder="";
		// The sort field comes from the saved option. Position 2 sorts by date modified, 0 by
		// display name and 1 by size, and any other value falls back to newest first. isScrolled
		// true means ascending; for example, position 1 with isScrolled false gives "_size DESC".
		ViewState state = SettingsUtil.getSortOption(context);
		if (state.getPosition() == 2) {
			if (state.isScrolled()) {
				sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC";
			} else {
				sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
			}
		} else if (state.getPosition() == 0) {
			if (state.isScrolled()) {
				sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " ASC";
			} else {
				sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " DESC";
			}
		} else if (state.getPosition() == 1) {
			if (state.isScrolled()) {
				sortOrder = MediaStore.Images.ImageColumns.SIZE + " ASC";
			} else {
				sortOrder = MediaStore.Images.ImageColumns.SIZE + " DESC";
			}
		}else{
			sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
		}

		// The sort order goes straight to the provider, and the LinkedHashMap keeps insertion
		// order, so iterating the result follows that sort.
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.DATA }, null, new String[]{},
				sortOrder);

		try {
		while(cursor.moveToNext()) {
            String filePath=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// Date and size come from the file itself. File reports 0 for both when the path no
			// longer exists, so such rows still appear, with those zero values formatted.
			File newFile = new File(filePath);
			FileInfo2 fInfo= new FileInfo2(filePath);
			fInfo.setLastModified(DateFormatter.formatDate(new Date(newFile.lastModified())));
			fInfo.setAbsolutePath(newFile.getAbsolutePath());
			fInfo.setFileName(newFile.getName());
			fInfo.setSubFileNum("");
			fInfo.setFileSize(FileUtils.formatFileSize(newFile.length()));
			fInfo.setDirectory(false);
			fInfo.setFile(true);
			// Keyed by absolute path. A repeated path replaces the value but keeps its first
			// position in the LinkedHashMap.
			imageList.put(fInfo.getAbsolutePath(), fInfo);
		}
		} finally {
			// Closed in finally so that an exception while building an entry still releases the
			// cursor.
			cursor.close();
		}
		return imageList;
	}

	/**
	 * 统计手机中的音乐文件数量
	 */
	public static int countMusicFiles(Context context) {
		// Counts by walking the rows rather than with getCount, because audio rows whose IS_MUSIC
		// is 0 must be left out.
		int ret=0;
		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection=new String[] { MediaStore.Audio.Media._ID,MediaStore.Audio.Media.IS_MUSIC };
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				null);

		while(cursor.moveToNext())
		{
			if(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC))!=0) {
				ret++;
			}
		}
		cursor.close();
		return ret;
	}

	public static LinkedHashMap<String,FileInfo2> loadAudioFiles(final Activity activity) {
		LinkedHashMap<String,FileInfo2> musicList=new LinkedHashMap<>();
		ContentResolver contentResolver = activity.getContentResolver();

		String[] projection={ MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.IS_MUSIC};
		String sortOrder;
		// Same position-to-column mapping as loadImageFiles, applied to the audio query.
		ViewState state = SettingsUtil.getSortOption(activity);
        if (state.getPosition() == 2) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
            }
        } else if (state.getPosition() == 0) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " DESC";
            }
        } else if (state.getPosition() == 1) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.SIZE + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.SIZE + " DESC";
            }
        } else {
            sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
        }

		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				null,
				null, sortOrder);

		try {
		while(cursor.moveToNext()) {
            String filePath=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            int is_music=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            // Only rows marked as music become entries, matching what countMusicFiles counts.
            if (is_music != 0) {
                File newFile = new File(filePath);
                FileInfo2 fInfo= new FileInfo2(filePath);
                fInfo.setLastModified(DateFormatter.formatDate(new Date(newFile.lastModified())));
                fInfo.setAbsolutePath(newFile.getAbsolutePath());
                fInfo.setFileName(newFile.getName());
                fInfo.setSubFileNum("");
                fInfo.setFileSize(FileUtils.formatFileSize(newFile.length()));
                fInfo.setDirectory(false);
                fInfo.setFile(true);
                musicList.put(fInfo.getAbsolutePath(), fInfo);
            }
		}
		} finally {
			cursor.close();
		}
		return musicList;
	}
	/**
	 * 统计手机中的视频数量
	 */
	public static int countVideos(Context context) {
		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
		// Only getCount is used, and every video row on external storage counts.
		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns._ID,
						MediaStore.Video.VideoColumns.SIZE,
						MediaStore.Video.VideoColumns.TITLE,
						MediaStore.Video.VideoColumns.MIME_TYPE ,
						MediaStore.Video.VideoColumns.DATE_MODIFIED }, null, null,
				null);
		int cnt=cursor.getCount();
		cursor.close();
		return cnt;
	}
	/**
	 * 获取手机的所有视频
	 */
	public static List<MyVideo> loadVideos(Context context) {
		List<MyVideo> videoList = new ArrayList<MyVideo>();

		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns._ID,
						MediaStore.Video.VideoColumns.SIZE,
						MediaStore.Video.VideoColumns.TITLE,
						MediaStore.Video.VideoColumns.WIDTH ,
						MediaStore.Video.VideoColumns.HEIGHT ,
						MediaStore.Video.VideoColumns.MIME_TYPE}, null, null,
				null);

		// moveToFirst guards the do-while, so an empty result adds nothing to the list.
		if (cursor.moveToFirst()) {
			do {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
				long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
				int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH));
				int height= cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT));
				int id=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
				MyVideo videoItem=new MyVideo();
				videoItem.setId(id);
				videoItem.setWidth(width);
				videoItem.setHeight(height);
				// Rotation is always 0 here, since the query projects no orientation column.
				videoItem.setRotation(0);
				videoItem.setTitle(title);
				videoItem.setFilePath(filePath);
				videoItem.setFileSize(fileSize);
				videoItem.setMimeType(mimeType);
				videoList.add(videoItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return videoList;
	}
	/**
	 * 获取手机的所有视频
	 */
	public static LinkedHashMap<String,FileInfo2> loadVideoFiles(Context context) {
		LinkedHashMap<String,FileInfo2> videoList=new LinkedHashMap<>();

		// 查询媒体数据库
		ContentResolver contentResolver = context.getContentResolver();
        String[] projection=new String[]{MediaStore.Video.VideoColumns.DATA,
        		MediaStore.Video.VideoColumns._ID,
				MediaStore.Video.VideoColumns.SIZE,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Video.VideoColumns.MIME_TYPE,
				MediaStore.Video.VideoColumns.DATE_MODIFIED};
        String sortOrder="";
        // Same sort mapping as loadImageFiles, applied to the video query.
        ViewState state = SettingsUtil.getSortOption(context);
        if (state.getPosition() == 2) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
            }
        } else if (state.getPosition() == 0) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " DESC";
            }
        } else if (state.getPosition() == 1) {
            if (state.isScrolled()) {
                sortOrder = MediaStore.Images.ImageColumns.SIZE + " ASC";
            } else {
                sortOrder = MediaStore.Images.ImageColumns.SIZE + " DESC";
            }
        }else{
            sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
        }
		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                sortOrder);

		try {
		// An empty result skips the loop. Entries are built as in loadImageFiles, from the file on
		// disk and keyed by absolute path.
		if (cursor.moveToFirst()) {
			do {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				File newFile = new File(filePath);
				FileInfo2 fInfo= new FileInfo2(filePath);
				fInfo.setLastModified(DateFormatter.formatDate(new Date(newFile.lastModified())));
				fInfo.setAbsolutePath(newFile.getAbsolutePath());
				fInfo.setFileName(newFile.getName());
				fInfo.setSubFileNum("");
				fInfo.setFileSize(FileUtils.formatFileSize(newFile.length()));
				fInfo.setDirectory(false);
				fInfo.setFile(true);
				videoList.put(fInfo.getAbsolutePath(), fInfo);
			} while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
		}
		return videoList;
	}
}
