/*
 * Lists a directory's entries as FileInfo2 records, then turns those records into row maps for a
 * FileBrowserAdapter and binds them to a FileListView's list. getPathList2 reads the directory,
 * sorts it with FileUtils.sortFiles, drops hidden or unreadable entries (and plain files in
 * chooser mode), and returns the rest keyed by absolute path. refreshPathContentData2 takes the
 * view's file map and column names, builds rows with buildListData, creates or refills the
 * adapter, and calls applyAdapter to attach it and restore the scroll position. When the directory
 * is missing or listing fails, the requested node itself goes into the result with a warning text.
 */
package app.fileaction;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.FileTreeNode;
import com.dorlara.filemanager.view.FileListView;

import adapter.FileBrowserAdapter;
import app.device.DateFormatter;
import app.device.FileUtils;
import app.device.SettingsUtil;
import app.log.LogUtil;
import chooser.EmptyChecker;
import listeners.FileListImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取文件列表及设置属性的实现类
 *
 */
public class PathChooserImpl implements EmptyChecker {
	/**
	 * Log tag shared by every LogUtil call in this class.
	 */
	private static String TAG = "ChooserImpl";

	public PathChooserImpl() {
	}

	/**
	 * 获取指定路径下的文件列表
	 * 
	 * @param path
	 *            当前文件路劲
	 * @param context
	 */
	@Override
	public LinkedHashMap<String, FileInfo2> getPathList2(FileTreeNode path,
			Context context, int sortMethod, boolean isSortReverse,
			boolean isFileChooser) {
		// A LinkedHashMap keeps insertion order, so callers iterate entries in the order produced
		// by FileUtils.sortFiles.
		LinkedHashMap<String, FileInfo2> treeMap = new LinkedHashMap<String, FileInfo2>();
		LogUtil.info(TAG,
				"getPathList(Path path, Context context)，path.getAbsolutePath()="
						+ path.getAbsolutePath());
		try {
			File file = new File(path.getAbsolutePath());
			long time0 = 0;
			if (file.exists()) {
				time0 = System.currentTimeMillis();

				File[] files = file.listFiles();
				// listFiles returns null when the path is not a directory or cannot be listed;
				// that case yields an empty map with no warning set.
				if (files == null) {
					return treeMap;
				}

				List<File> list = Arrays.asList(file.listFiles());

				List<File> list_fileAndDirectory = FileUtils.sortFiles(list,
						sortMethod, isSortReverse);
				LogUtil.debug(TAG,
						"-------------- time sort ="
								+ (System.currentTimeMillis() - time0));
				time0 = System.currentTimeMillis();

				for (int i = 0; i < list_fileAndDirectory.size(); i++) {
					File file2 = list_fileAndDirectory.get(i);
					// The visibility filter runs before the chooser filter, so hidden directories
					// are dropped even in chooser mode.
					if (!isVisibleFile(context, file2)) {
						continue;
					}
					// In chooser mode only directories are kept.
					if (isFileChooser && !file2.isDirectory()) {
						continue;
					}
					FileInfo2 fileInfo2 = new FileInfo2(file2.getAbsolutePath());
					fileInfo2.setLastModified(DateFormatter.formatDate(new Date(file2
							.lastModified())));
					fileInfo2.setAbsolutePath(file2.getAbsolutePath());
					fileInfo2.setFileName(file2.getName());
					fileInfo2.setPrePath(path);// 父过的地址
					// An entry that is neither a directory nor a regular file fails both checks
					// and is left out of the map.
					if (file2.isDirectory()) {
						fileInfo2.setSubFileNum(getSubFileNumText(
								fileInfo2.getAbsolutePath(), context));
						fileInfo2.setDirectory(true);
						fileInfo2.setFile(false);
						treeMap.put(fileInfo2.getAbsolutePath(), fileInfo2);
					} else {
						if (file2.isFile()) {
							fileInfo2.setSubFileNum("");
							fileInfo2.setFileSize(FileUtils.formatFileSize(file2
									.length()));
							fileInfo2.setDirectory(false);
							fileInfo2.setFile(true);
							treeMap.put(fileInfo2.getAbsolutePath(), fileInfo2);
						}
					}
				}
				LogUtil.debug(TAG,
						"-------------- time detail ="
								+ (System.currentTimeMillis() - time0));
			} else {
				// For a missing path the map holds only the requested node, carrying the "no path"
				// warning for the list to show.
				path.setWarnInfos(context.getString(R.string.noPath));
				treeMap.put(path.getAbsolutePath(), path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Entries collected before the exception stay in the map, and the node carrying the
			// permission warning is added after them.
			path.setWarnInfos(context.getString(R.string.noPermission));
			treeMap.put(path.getAbsolutePath(), path);
		}
		return treeMap;
	}

	/**
	 * 根据文件类型，获取子文件数目 <br>
	 * 如果是一个文件夹，获取它的子文件数量(不是子级文件夹的数量) <br>
	 * 如果是一个文件，则数量为0 <br>
	 * 
	 * @param strPath
	 * @param context
	 * @return
	 */
	private String getSubFileNumText(String strPath, Context context) {
		File f = null;
		String subFileNumStr = "0";
		try {
			int subFileNum = 0;
			f = new File(strPath);
			if (f.isDirectory()) {
				// If list returns null, reading file.length throws, and the catch reports the
				// folder as unreadable instead of giving a count.
				String[] file = f.list();
				if (SettingsUtil.isShowHideFile(context)) {
					// 显示隐藏文件
					subFileNum = file.length;
				} else {
					// 不显示隐藏文件
					for (int i = 0; i < file.length; i++) {
						// Every entry whose name does not start with a dot is counted, directories
						// included: for ".git", "a.txt" and "src" the count is 2.
						if (!file[i].startsWith(".")) {
							subFileNum++;
						}
					}
				}
				subFileNumStr = subFileNum + " "
						+ context.getString(R.string.subFileNumShow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			subFileNumStr = context.getString(R.string.noReadPermission);
		}
		return subFileNumStr;
	}

	/**
	 * 判断当前文件是否需要显示
	 * 
	 * @param context
	 * @param descFile
	 * @return
	 */
	private boolean isVisibleFile(Context context, File descFile) {
		boolean isVisible = true;
		// With hidden files shown, unreadable entries are also shown; canRead is only checked when
		// hidden files are off.
		if (SettingsUtil.isShowHideFile(context)) {
			isVisible = true;
		} else {
			if (descFile.isHidden()) {
				isVisible = false;
			} else if (!descFile.canRead()) {
				isVisible = false;
			}
		}
		return isVisible;
	}

	/**
	 * 
	 * 把Adapter设置到列表上并恢复滚动位置
	 * 如果在非UI线程中调用，注意要在runOnUiThread中调用 adapter.notifyDataSetChanged()等方法
	 *
	 */
	private void applyAdapter(FileListView fileListView, FileBrowserAdapter adapter) {
		LogUtil.debug(TAG, "run() is called!");
		AbsListView listView = fileListView.getListView();
		
		// 记录原有位置，0=顶部
		int[] position = fileListView.getScrollPosition();

		// The first bind attaches the adapter; later calls only notify it, because the list
		// already holds the same adapter.
		if (listView.getAdapter() == null) {
			LogUtil.debug(TAG, "------------ null");
			listView.setAdapter(adapter);
		} else {
			LogUtil.debug(TAG, "------------ not null");
			adapter.notifyDataSetChanged();
		}
		if(fileListView.getSelectedFile() == null){
			// position[0] is used as the item index and position[1] as its pixel offset from the
			// top, per setSelectionFromTop.
			listView.setSelectionFromTop(position[0], position[1]);
		}else{
			fileListView.scrollToSelectedFile();
		}
	
		if (listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 刷新列表数据，返回文件数量
	 * 
	 * @param fileListView
	 * @return
	 */
	@Override
	public int refreshPathContentData2(final FileListView fileListView) {
		LogUtil.debug(TAG, "refreshPathContentData(FileListView fileListView) is called!");
		
		// 相关view属性，给adapter使用，记得同步修改item_xxxx.xml哦
		int[] viewAttr = new int[] { R.id.iv01,
				R.id.tv01, R.id.tv02, R.id.tv03, R.id.cb01 };
		if (fileListView.getAdapter() == null) {
			LogUtil.debug(TAG, "create adapter");

			// 处理数据
			List<Map<String, Object>> listData = buildListData(fileListView.getColumnNames(), fileListView.getFileMap());
			FileBrowserAdapter adapter = new FileBrowserAdapter(
					fileListView,
					fileListView.getContext(),
					listData, R.layout.listview_path_items,
					fileListView.getColumnNames(), viewAttr);
			adapter.setSelectionMode(fileListView.isSelectMode());
			adapter.setListener(new FileListImageListener(fileListView));
			fileListView.setAdapter(adapter);
			applyAdapter(fileListView, adapter);
		} else {
			LogUtil.debug(TAG, "refresh adapter");
			FileBrowserAdapter adapter = fileListView.getAdapter();

			// 处理数据
			List<Map<String, Object>> listData = buildListData(fileListView.getColumnNames(), fileListView.getFileMap());
			adapter.setData(listData);
			applyAdapter(fileListView, adapter);
		}
		// In the error cases the map holds only the warning node, so the count returned is 1, not
		// 0.
		return fileListView.getFileMap().size();
	}

	/**
	 * 处理ListView数据
	 */
	public List<Map<String, Object>> buildListData(String[] from,
			LinkedHashMap<String, FileInfo2> fileMap) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// from needs at least five names: path, name, count or size, date, checked state; fewer
		// throws ArrayIndexOutOfBoundsException.
		for (Map.Entry<String, FileInfo2> entry : fileMap.entrySet()) {
			FileInfo2 fileInfo2 = entry.getValue();
			Map<String, Object> map = new HashMap<String, Object>();
			int colum = 0;
			map.put(from[colum], fileInfo2.getAbsolutePath());// 设置数据的隐藏属性
			colum++;
			map.put(from[colum], fileInfo2.getFileName());
			colum++;
			// The third column shares one key: directories fill it with the sub-entry count text
			// and files with their formatted size.
			if (fileInfo2.isDirectory()) {
				map.put(from[colum], fileInfo2.getSubFileNum());
			} else {
				map.put(from[colum], fileInfo2.getFileSize());
			}
			colum++;
			map.put(from[colum], fileInfo2.getLastModified());
			colum++;
			map.put(from[colum], fileInfo2.isChecked());// 是否选中
			colum++;
			data.add(map);
		}
		return data;
	}

}
