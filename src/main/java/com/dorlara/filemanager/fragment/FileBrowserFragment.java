/*
 * A file-browser page that shows storage folders in a FileListView, switches the action bar
 * between a normal menu and a selection menu, and passes file operations to a FileActionHandler.
 * newInstance stores the section number, target path and root path as arguments, and onCreate
 * reads them back. onViewCreated, setSdcardpath, setUserVisibleHint and openMediaFileList all
 * reach showFileListview, which asks for storage permission first and then either builds the
 * FileListView or moves the existing one. Back presses undo state in steps: selection first, then
 * the search bar, then the folder level, and finally a return to the main fragment. openFile
 * chooses an in-app screen or an external viewer from the file extension.
 */
package com.dorlara.filemanager.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.common.PermissionManager;
import com.dorlara.common.PermissionManager.PermissionCallback;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.MediaPlayerActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileTreeNode;
import com.dorlara.filemanager.view.FileListView;
import com.dorlara.imagebrowserlibrary.ImagePreviewActivity;
import com.dorlara.notelibrary.MarkDownContentActivity;

import app.device.ArchiveFormats;
import app.device.FileUtils;
import dialog.CopyFilesDialog;
import app.fileaction.FileMenuActions;
import app.log.LogUtil;

import app.contract.FileActionHandler;

import listeners.BrowserCallback;
import listeners.FileBrowserEditorActionListener;
import listeners.FileBrowserFocusListener;
import listeners.MenuItemHandler;

import app.provider.FileUriHelper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件浏览界面的Fragment
 * 
 */
public class FileBrowserFragment extends PlaceholderFragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private static String TAG = "FileBrowserFragment";
	/**
	 * Created fresh in every onCreate, so a handler passed to setInter before onCreate is
	 * replaced.
	 */
	private FileActionHandler inter;
	/**
	 * Start path that showFileListview reads when a FileListView already exists; it is set by
	 * setSdcardpath and openMediaFileList.
	 */
	private String sdcardpath;
	/**
	 * Null until showFileListview builds it and null again after onDestroyView, so most methods
	 * here check it before use.
	 */
	private FileListView fileListView;
	/**
	 * Captured in onCreateOptionsMenu; showUncheckedMenu returns early while it is null, but
	 * showCheckedMenu reads it without a check.
	 */
	private Menu optionsMenu;
	/**
	 * Cleared to null in onResume once the one-time jump to gotoPath has run.
	 */
	private String rootPath;
	/**
	 * Inflated page root; setSdcardpath treats a non-null value as proof that the view exists and
	 * can show the list at once.
	 */
	private RelativeLayout file_listview;
	private RelativeLayout loadingRL;
	  private static final String ARG_GOTO_PATH = "goto_path";// 传入的地址
	  private static final String ARG_ROOT_PATH = "root_path";// 传入的地址
	
	/**
	 * Consumed only once: onResume navigates to it and then sets it to null.
	 */
	private String gotoPath;// 传入的要显示的文件的地址
	
	/**
	 * Returns a new instance of this fragment for the given section number.
	 * 
	 * @param gotoPath
	 *            当选中不是文件夹，而是某个文件时，需要传入这个值到此函数，在其中传入fragment中，以便显示结果
	 * @param sectionNumber
	 */
	public static FileBrowserFragment newInstance(int sectionNumber,
			String gotoPath,String rootPath) {
		LogUtil.debug(TAG, "newInstance is called!");
		// Fragment arguments are kept by the framework when the fragment is recreated, so onCreate
		// reads these values back rather than relying on fields.
		FileBrowserFragment fragment = new FileBrowserFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		LogUtil.debug(TAG,"----------rootPath="+rootPath+",gotoPath="+gotoPath);
		args.putString(ARG_GOTO_PATH, gotoPath);
		args.putString(ARG_ROOT_PATH, rootPath);
		
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 根据类型和类型对应的关键词进行搜索
	 * 
	 * @param keyWords
	 * @param fileType
	 */
	private void searchByKeyWords(String keyWords, String fileType) {
		FileListView fl = getFileListView();
		// Only one search runs at a time; while a search is in progress the user gets a message
		// dialog instead.
		if (!fl.isSearching()) {
			try {
				// The search always starts at the first storage path; an empty list makes get(0)
				// throw, and the catch below only prints the trace.
				List<String> selectedPathList = ArchiveFormats.getStoragePaths(fl.getContext());
				fl.setFileType(fileType);
				fl.loadMediaFiles();
				// keyWords is a space-separated list of extensions such as ".zip .rar", built by
				// openMediaFileList.
				getInter().startBackgroundTask(fl,
						keyWords, selectedPathList.get(0), true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			new CopyFilesDialog().showMessage(fl.getContext(), fl.getContext()
					.getString(R.string.searching_files));
		}
	}

	/**
	 * 弹出菜单中的更多
	 */
	private void showPopupMenu() {
		// The popup is anchored to the action_more button that the current action bar menu has
		// placed in the activity.
		PopupMenu popupMenu = new PopupMenu(FileBrowserFragment.this.getActivity(),
				this.getActivity().findViewById(R.id.action_more));
		Menu popupMenuMenu = popupMenu.getMenu();
		getActivity().getMenuInflater().inflate(R.menu.file_list_more_popupmenu, popupMenuMenu);
		// With a selection, list-wide items (sort, view style) are hidden; without one, every
		// per-file action is hidden because it would have no target.
		if (fileListView.getSelectedPaths().size() > 0) {// 如果有选中的文件进入
			MenuItem sortItem = popupMenuMenu.findItem(R.id.action_sort);
			sortItem.setVisible(false);
			MenuItem viewItem = popupMenuMenu.findItem(R.id.action_view_style);
			viewItem.setVisible(false);
		} else {
			MenuItem hiddenItem = popupMenuMenu.findItem(R.id.action_open_file_location);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_compress);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_upcompress);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_properties);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_send);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_encrypt);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_share);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_qrcode_pic);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_cast_movie);
			hiddenItem.setVisible(false);
			hiddenItem = popupMenuMenu.findItem(R.id.action_qrcode_file_share);
			hiddenItem.setVisible(false);
		}
		// Popup clicks go to MenuItemHandler, which is given this fragment so it can reach the
		// list and the handler.
		popupMenu.setOnMenuItemClickListener(new MenuItemHandler(this));
		popupMenu.show();
	}

	/**
	 * Both views live in the custom action bar title and are looked up in showCheckedMenu; before
	 * that they are null and changeTitleCheckbox does nothing.
	 */
	private CheckBox cbAll;
	private TextView selectNumTV;
	/**
	 * 将title中的多选改成多选图标和计数
	 */
	public void changeTitleCheckbox() {
		// 文件名显示选中的文件数目
		if (selectNumTV != null) {
			int selectedCount = fileListView.getSelectedPaths().size();
			int fileCount = fileListView.getFileMap().size();
			// For example, 3 selected out of 10 shows "3/10" and leaves the box unchecked; 10 of
			// 10 checks it. An empty folder gives "0/0", which also counts as all selected.
			selectNumTV.setText(selectedCount + "/" + fileCount);
			if (selectedCount == fileCount) {
				cbAll.setChecked(true);
			} else {
				cbAll.setChecked(false);
			}
		}
	}

	/**
	 * 获得文件列表view
	 * 
	 * @return
	 */
	public FileListView getFileListView() {
		return fileListView;
	}

	public FileActionHandler getInter() {
		return inter;
	}

	/**
	 * 获得根路径
	 * 
	 * @return
	 */
	public String getRootPath() {
		return rootPath;
	}

	@Override
	public boolean onBackPressed() {
		LogUtil.debug(TAG, "onBackPressed() is called!");
		// With no list built, the back press goes straight to the main fragment; it returns false
		// when the fragment is detached, so the activity handles back itself.
		if (fileListView == null) {
			LogUtil.debug(TAG, "fileListView is null.");
			MainActivity activity = (MainActivity) getActivity();
			LogUtil.debug(TAG, "mainActivity" + activity);
			if (activity != null) {
				activity.gobackMainFragment();
				return true;
			} else {
				return false;
			}

		}
		// Back presses are swallowed while files are still loading, so navigation cannot start
		// during a load.
		if (!FileListView.filesLoaded) {
			return true;
		}
		fileListView.hideSearchLayout();
		LogUtil.debug(TAG, "fileListView.getCheckedPaths().size()="
				+ fileListView.getSelectedPaths().size());
		// The first back press with a selection only clears it and restores the plain menu; it
		// does not leave the folder.
		if (fileListView.getSelectedPaths().size() > 0) {
			fileListView.setAllUnselected(false);//设置全部不选中
			fileListView.getSelectedFolders().clear();//操作后清空被选择文件夹
			showUncheckedMenu(false);//改变页面的menu

			return true;
		} else {
			FileTreeNode currentPath = fileListView.getCurrentPath();
			if (currentPath == null) {
				MainActivity activity = (MainActivity) getActivity();
				activity.gobackMainFragment();
				return true;
			}
			LogUtil.debug(TAG, "currentPath=" + currentPath.getAbsolutePath());
			// If the search bar is open, back reloads the current folder and closes the bar
			// instead of going up.
			if (fileListView.isShowSearchBar()) {
				fileListView.refreshCurrentPath2();
				fileListView.setShowSearchBar(false);
				return true;
			}
			// At a storage root back leaves the browser; below it, back opens the parent. For
			// example, inside /storage/emulated/0/DCIM it goes to /storage/emulated/0, and the
			// next press goes to the main fragment if containsStoragePath accepts that path.
			if (ArchiveFormats.containsStoragePath(currentPath.getAbsolutePath())) {
				LogUtil.debug(TAG, "is root path currentPath.getAbsolutePath()="+ currentPath.getAbsolutePath());
				MainActivity activity = (MainActivity) getActivity();
				activity.gobackMainFragment();
				return true;
			} else {
				fileListView.goToPath(currentPath.getParent());

				return true;
			}
		}

		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (fileListView != null) {
			// Forwarded so the list can adjust its layout, for example its column count.
			fileListView.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreate(Bundle savedInstanceState) is called!");
		super.onCreate(savedInstanceState);
		int num = getArguments().getInt(ARG_SECTION_NUMBER);
		MainActivity activity = (MainActivity) getActivity();
		// The cast assumes the host is always MainActivity; it records this fragment's tag there.
		activity.setFragmentTag(getTag());
		LogUtil.debug(TAG, "num==" + num);
		
		LogUtil.debug(TAG, "goto path ==" + getArguments().getString(ARG_GOTO_PATH));
		gotoPath = getArguments().getString(ARG_GOTO_PATH);
		
		rootPath = getArguments().getString(ARG_ROOT_PATH);
		// An empty or missing root argument falls back to the external storage directory.
		if(TextUtils.isEmpty(rootPath)){
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		inter = new FileMenuActions();

	}

	//当前页面的menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogUtil.info(TAG, "------onCreateOptionsMenu is called!"+optionsMenu);
		// The menu is only filled when the list exists; otherwise it stays empty until a later
		// showUncheckedMenu or showCheckedMenu call.
		optionsMenu = menu;
		if (fileListView != null) {

			// Selected folders act as a pending clipboard, so the plain menu is shown with paste
			// and cancel. Selected paths alone get the selection menu.
			if (fileListView.getSelectedFolders().size() > 0) {
				showUncheckedMenu(true);
			} else if(fileListView.getSelectedPaths().size() > 0){
				showCheckedMenu();
			} else {
				showUncheckedMenu(false);
			}
		}
	}
	
	/**
	 * 文件选中的状态菜单
	 */
	public  void showCheckedMenu(){
		// The menu is cleared and refilled, and the action bar shows a custom title holding the
		// counter and a select-all checkbox.
		optionsMenu.clear();
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.file_selected_activity_title);
		selectNumTV = (TextView) getActivity().findViewById(R.id.selectNumTV);
		cbAll = (CheckBox) getActivity()
				.findViewById(R.id.filesSelectedCB);
		cbAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticking the box selects everything. Unticking it clears the selection and falls
				// back to the plain menu.
				if (((CheckBox) v).isChecked()) {
					long t1 = System.currentTimeMillis();
					fileListView.selectAll();
					System.out.println("time checked all=="
							+ (System.currentTimeMillis() - t1));
				} else {
					fileListView.setAllUnselected(false);
					showUncheckedMenu(false);
				}
				// The counter is refreshed after either branch, because selectAll and
				// setAllUnselected both change the selected count.
				selectNumTV.setText(fileListView.getSelectedPaths().size() + "/"
						+ fileListView.getFileMap().size());
			}
		});
		if(fileListView.getSelectedPaths().size()>0){
			selectNumTV.setText(fileListView.getSelectedPaths().size() + "/"
					+ fileListView.getFileMap().size());
		}
		getActivity().getMenuInflater().inflate(R.menu.file_list_menu_checked,
				optionsMenu);

		// 设置menu作为ActionBar的Action button
		MenuItem item1 = optionsMenu.findItem(R.id.action_delete);
		// These actions are forced into the action bar rather than the overflow menu.
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_copy);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_cut);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_rename);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_more);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debug(TAG, "------- onCreateView ");
		// Without this call the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
		file_listview = (RelativeLayout) inflater.inflate(
				R.layout.activity_file_list, container, false);
		loadingRL = (RelativeLayout) file_listview.findViewById(R.id.loadingRL);
		// grantTV is the prompt that showFileListview shows when storage permission is missing.
		grantTV = (TextView) file_listview.findViewById(R.id.grantTV);
		return file_listview;
	}

	@Override
	public void onDestroyView() {
		LogUtil.debug(TAG, "onDestroyView() is called!");
		super.onDestroyView();
		// The old FileListView is bound to the destroyed layout; nulling it makes showFileListview
		// build a new one for the next view.
		fileListView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 各菜单的事件处理
		LogUtil.info(TAG,
				"---- onOptionsItemSelected(MenuItem item) 被调用item.id==" + item.getItemId());
		switch (item.getItemId()) {
		case R.id.action_new_file:
			inter.createNewFile(this.getActivity(),fileListView);
			break;
		case R.id.action_copy_cancel:
			inter.cancelClipboard(fileListView);
			break;
		case R.id.action_refresh:
			fileListView.refreshCurrentPath2();
			break;
		case R.id.action_cut:
			inter.cutSelection(fileListView);
			break;
		case R.id.action_paste:
			// isAllSelected is the same flag that showUncheckedMenu uses to title the clipboard as
			// cut rather than copy. When it is set, pasteFiles runs; otherwise copyOrCutFiles
			// runs.
			if (fileListView.isAllSelected()) {
				inter.pasteFiles(fileListView);
			} else {
				inter.copyOrCutFiles(this.getActivity(),fileListView);
			}
			break;

		case R.id.action_copy:
			inter.copySelection(fileListView);
			break;
		case R.id.action_delete:
			inter.deleteFiles(getActivity(),fileListView);
			break;
		case R.id.action_search:
			fileListView.toggleSearchLayout();
			break;
		case R.id.action_rename:
			inter.showMoreOptions(this.getActivity(),fileListView);
			break;
		case R.id.action_more:
			showPopupMenu();
			break;
		default:
			break;
		}
		// Every item, handled or not, still goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected() {
		LogUtil.debug(TAG, "onPageSelected() is called!");
	}

	@Override
	public void onPause() {
		LogUtil.debug(TAG, " onPause() is called!");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.debug(TAG, " onResume() is called!");
		super.onResume();
		// The jump runs only when the list's root matches the fragment's rootPath. For example,
		// with root /storage/emulated/0 on both sides, gotoPath is opened and then both fields are
		// nulled so the jump does not repeat on the next resume.
		if(rootPath!=null&&gotoPath!=null&&fileListView!=null&&fileListView.getRootPath()!=null&&rootPath.equals(fileListView.getRootPath().getAbsolutePath())){
			fileListView.navigateToPath(gotoPath);
			gotoPath=null;
			rootPath=null;
		}
	}

	@Override
	public void onStart() {
		LogUtil.debug(TAG, " onStart() is called!");
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.debug(TAG, "gotoPath====" + gotoPath + ",rootPath=" + rootPath);
		// An explicit target path wins over sdcardpath. If neither is set, nothing is shown until
		// setSdcardpath or setUserVisibleHint supplies a path.
		if (gotoPath != null) {
			showFileListview(gotoPath, rootPath);
		} else{
			if (sdcardpath != null) {
				showFileListview(sdcardpath, rootPath);
			}
		}
	}

	/**
	 * @param file
	 * @description: 用一个app程序来打开这个file文件
	 */
	public void openFile(File file) {
		// The path is lowercased so that extension checks ignore case, as in "A.ZIP".
		String absPath = file.getAbsolutePath().toLowerCase(Locale.getDefault());
		LogUtil.debug(TAG,"------------absPath=="+absPath);
		MainActivity mainActivity = (MainActivity) getActivity();

		// An archive is wrapped in a one-element list so editSingleFile can handle it.
		if (absPath.endsWith(".zip") || absPath.endsWith(".rar")) {
		    String absolutePath = file.getAbsolutePath();
		    ArrayList<String> fileList = new ArrayList<String>();
		    fileList.add(absolutePath);
			inter.editSingleFile(getActivity(),fileListView, fileList);
		} else if (file.getName().toLowerCase().endsWith(".yys")) {//如果文件是加密的yys的话用yys解密应用打开
			inter.unlockFile(getActivity(),this.getFileListView(), file);
		} else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".md") || file.getName().toLowerCase(Locale.ROOT).endsWith(".markdown")) {//用应用内打开markdown文档
			Intent it = new Intent(mainActivity, MarkDownContentActivity.class);
			Uri mUri = Uri.fromFile(file);
			LogUtil.debug(TAG,"uri.getPath()=="+mUri.getPath());
			// Markdown opens in an in-app activity that loads a bundled asset page; the file path
			// is passed as a query parameter.
			it.putExtra("uri", "file:///android_asset/notebook_release_v1.0.3/index.html?path="+ mUri.getPath()+"&isAutoTitle=true");
			mainActivity.startActivity(it);
		} else {
			try {
				Intent intent = new Intent();
				// 以新的activity栈打开的app
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Every type except APK is tagged with the BROWSABLE category.
				if (!file.getName().toLowerCase().endsWith(".apk")) {
					intent.addCategory("android.intent.category.BROWSABLE");// 是否可以被浏览器找到
				}
				String type = FileUtils.getMimeType(file);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri uri = FileUriHelper.getUriForFile(getActivity(), file);
					LogUtil.debug(TAG, "uri="+uri+",type="+type);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.setDataAndType(uri, type);
					// With no content URI, images and audio/video fall back to in-app viewers
					// chosen by MIME prefix; any other type opens nothing.
					if (uri == null) {
						LogUtil.debug(TAG, "type=="+type);
						if (type.startsWith("image/")) {
							Intent it = new Intent(getActivity(),ImagePreviewActivity.class);
							it.putExtra("imgUrl",file.getAbsolutePath());
							getActivity().startActivity(it);
						} else if (type.startsWith("video/") || type.startsWith("audio/")) {
							Intent it = new Intent(getActivity(), MediaPlayerActivity.class);
							it.putExtra("filePath",file.getAbsolutePath());
							getActivity().startActivity(it);
						}
					} else {
						startActivity(intent); // this will tell us if no app
						// is usable for it
					}
				} else {
					// 设置file的Uri及其mimetype
					intent.setDataAndType(Uri.fromFile(file), type);
					startActivity(intent); // this will tell us if no app is
					// usable for it
				}

			} catch (Exception e) {
				// Any failure while opening, including no app able to handle the intent, ends in
				// the same toast.
				mainActivity.showToastLong(getResources().getString(R.string.noAppUsable));
			}

		}
	}

	/**
	 * 扫描媒体文件，并对符合类型的显示为列表
	 * 
	 * @param fileType
	 *            文件类型，如：youYoungSecret(密优文件)
	 */
	public void openMediaFileList(final String fileType) {
		// Without a list, one is built at the external storage root first. With a list, it is
		// scrolled up and hidden so the search results replace it.
		if (fileListView == null) {
			sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			showFileListview(sdcardpath,rootPath);
		} else {// 如果面板下边已包含有显示文件目录
			fileListView.scrollToTop();
			fileListView.hideFileList();
		}

		// Each known category maps to a space-separated extension list for a keyword search. Any
		// other type is treated as a media type and loaded on a background thread.
		if (fileType.equals("youYoungSecret")) {
			searchByKeyWords(".yys", fileType);
		} else if (fileType.equals("document")) {
			searchByKeyWords(".txt .doc .docx .ppt .pptx .xls .xlsx .pdf",
					fileType);
		} else if (fileType.equals("archive")) {
			searchByKeyWords(".zip .rar .gz .tar .7z .bz2", fileType);
		} else if (fileType.equals("APK")) {
			searchByKeyWords(".apk .apk.1", fileType);
		} else {

			// loadMediaFiles runs on a plain thread so scanning does not block the UI thread;
			// errors are only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						fileListView.setFileType(fileType);
						fileListView.loadMediaFiles();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Sets the file list view (To show or set operations on the file list).
	 * 
	 * @param fileListView
	 *            the new file list view
	 */
	public void setFileListView(FileListView fileListView) {
		this.fileListView = fileListView;
	}

	public void setInter(FileActionHandler inter) {
		this.inter = inter;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * 设置文件面板显示的开始目录
	 * 
	 * @param sdcardpath
	 * @param rootPath
	 */
	public void setSdcardpath(String sdcardpath,String rootPath) {
		LogUtil.info(TAG, "setSdcardpath() is called! sdcardpath=="+sdcardpath+",rootPath="+rootPath);
	    // Both fields are stored before the check, so when the view is not yet inflated,
	    // onViewCreated picks the path up later.
	    this.sdcardpath = sdcardpath;
	    this.rootPath = rootPath;
		if (file_listview != null) {
			showFileListview(sdcardpath,rootPath);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible, pending clipboard folders select everything and other
		// selections are cleared. A missing start path defaults to external storage.
		if (isVisibleToUser) {
			LogUtil.debug(TAG, "----------------- 显示当前fragment");
			if (fileListView != null) {
				if (fileListView.getSelectedFolders().size() > 0) {
					fileListView.setAllUnselected(true);
				} else {
					fileListView.setAllUnselected(false);
				}
			}
			if (sdcardpath == null || sdcardpath.equals("")) {
				setSdcardpath(Environment.getExternalStorageDirectory().getAbsolutePath(),Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		} else {
			LogUtil.debug(TAG, "----------------- 不显示当前fragment");
			// When the page is hidden, the selection is dropped and any running search is stopped.
			if (fileListView != null) {
				fileListView.getSelectedPaths().clear();
				fileListView.setSearchStopped(true);
			}

		}
	}

	private TextView grantTV;

	/**
	 * 显示文件列表(如果显示过了就scroll到某个文件)
	 * 
	 * @param path 选中的目录路径
	 */
	public void showFileListview(final String path,final String rootPath) {
		LogUtil.debug(TAG," showFileListview(String path) is called!fileListView="+fileListView);
		
		// requestPermissionWithCallback returns false when permission is not yet held. The prompt
		// then stays visible and tapping it retries; the callback re-enters this method once
		// permission is granted and tells MainActivity.
		if (!com.dorlara.common.PermissionManager.getInstance().requestPermissionWithCallback(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {

			@Override
			public void onPermissionGranted() {
				showFileListview(path,rootPath);
				((MainActivity)getActivity()).storageGranted();
				grantTV.setVisibility(View.GONE);
			}
		})) {
			grantTV.setVisibility(View.VISIBLE);
			final String retryPath = path;
			grantTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Log.d(TAG, "onclick is called!");
					showFileListview(retryPath,rootPath);
				}
			});
			return;
		} else {
			grantTV.setVisibility(View.GONE);
		}
		// The first call builds the list into file_listview, so onCreateView must already have
		// run.
		if (fileListView == null) {
			fileListView = new FileListView();

			String pathStr = path;
            if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				// When a file is given, its parent folder is opened with the file selected. For
				// example, /sdcard/a/b.txt opens /sdcard/a and highlights b.txt.
				if (!file.isDirectory()) {
					pathStr = file.getParent();
					fileListView.setSelectedFile(file);
				}
			}
			fileListView.setRootPath(rootPath);
			fileListView.setSelectMode(true);
			fileListView.setListener(new BrowserCallback(this,(MainActivity)getActivity()));
			fileListView.init(getActivity(), file_listview, pathStr, false,true);
			
			fileListView.getSearchEditText().setOnEditorActionListener(
					new FileBrowserEditorActionListener(this));
			fileListView.getSearchEditText().setOnFocusChangeListener(
					new FileBrowserFocusListener(this));
			fileListView.setSearchStopped(true);
		} else {
			// An existing list is moved using the sdcardpath field, not the path argument.
			String pathStr = sdcardpath;
			if (!TextUtils.isEmpty(sdcardpath)) {
				File file = new File(sdcardpath);
				if (!file.isDirectory()) {
					pathStr = file.getParent();
					fileListView.setSelectedFile(file);
				}
			}
			fileListView.setSearchStopped(true);
			// The list moves only when it has no current folder or a different one; otherwise it
			// just scrolls to the selected file.
			if(fileListView.getCurrentPath() == null){
				fileListView.setRootPath(rootPath);
				fileListView.navigateToPath(pathStr);
			}else if (!pathStr.equals(fileListView.getCurrentPath().getAbsolutePath())
			        ) {
	              
	                
				fileListView.setRootPath(rootPath);
				fileListView.navigateToPath(pathStr);
			} else {
				fileListView.scrollToSelectedFile();
			}
			
		}

	}

	/**
	 * 改变fragment上面的menu
	 * @param showTitle
	 */
	public void showUncheckedMenu(boolean showTitle) {
		// Calls made before onCreateOptionsMenu return here, and onCreateOptionsMenu builds the
		// menu later.
		if(optionsMenu==null){
			return;
		}
		optionsMenu.clear();
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getMenuInflater().inflate(R.menu.file_list_menu,
				optionsMenu);
		if (showTitle) {
			// For example, 3 selected folders with isAllSelected true give the title cut(3) from
			// the action_cut string; with it false, copy(3).
			int selectedPathsCount = fileListView.getSelectedFolders().size();
			if (selectedPathsCount > 0) {

				String titleStr;
				//判空后是否是选中全部来判断是剪切还是复制
				boolean allSelected = fileListView.isAllSelected();
				if (allSelected) {
					titleStr = getString(R.string.action_cut) + "("
							+ selectedPathsCount + ")";
				} else {
					titleStr = getString(R.string.action_copy) + "("
							+ selectedPathsCount + ")";
				}
				getActivity().getActionBar().setTitle(titleStr);
			}
			// Paste and cancel are shown only while a clipboard is pending.
			MenuItem item1 = optionsMenu.findItem(R.id.action_paste);
			item1.setVisible(true);
			MenuItemCompat.setShowAsAction(item1,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			item1 = optionsMenu.findItem(R.id.action_copy_cancel);
			item1.setVisible(true);
			MenuItemCompat.setShowAsAction(item1,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		} else {
			if(fileListView!=null){
				// Resetting the all-selected flag also ends the cut state that the paste handler
				// checks.
				fileListView.setAllSelected(false);
			}
			getActivity().getActionBar().setTitle(getString(R.string.title_section1));
		}

		// 设置menu作为ActionBar的Action button
		MenuItem item1 = optionsMenu.findItem(R.id.action_refresh);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_search);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_new_file);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		item1 = optionsMenu.findItem(R.id.action_more);
		MenuItemCompat.setShowAsAction(item1,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}
}
