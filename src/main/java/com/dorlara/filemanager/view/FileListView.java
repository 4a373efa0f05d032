/*
 * Drives a file-browser screen: it owns the list or grid view, the current folder as a chain of
 * FileTreeNode parents, the selection sets and the search and path-title bars. navigateToPath,
 * goToPath and refreshCurrentPath2 show the loading state, set currentPath and start a
 * FileLoadTask on a new thread. The loaded data returns through uiHandler as FILES_DATA_LOADED,
 * and showFiles then asks the EmptyChecker to refill the adapter. fileMap (absolute path to
 * FileInfo2) is kept in step with the adapter's row maps, and the selection methods update both
 * and report to a FileListListener. setRootPath and then init must run before navigation, because
 * init binds the views and context and navigateToPath reads rootPath. Scroll offsets are saved per
 * folder in scrollPositions when leaving a folder and copied back into scrollPosition by goToPath.
 */
package com.dorlara.filemanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.FileBrowserAdapter;
import chooser.EmptyChecker;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.FileLoadTask;
import com.dorlara.filemanager.bean.FileTreeNode;
import com.dorlara.filemanager.bean.ViewState;
import com.dorlara.filemanager.view.HoriScrollTitle.ScrollTitleHorizontal;
import app.device.DateFormatter;
import app.device.DensityUtils;
import app.device.DeviceTypeUtil;
import app.device.FileUtils;
import app.device.MediaCounter;
import app.device.SettingsUtil;
import app.fileaction.PathChooserImpl;
import listeners.BrowserClickListener;
import listeners.ChooseFileItemClickListener;
import listeners.ChooseFileItemLongClickListener;
import listeners.FileListImageListener;
import listeners.PathTitleListener;
import app.log.LogUtil;
import app.task.CopyTask;
import app.ui.KeyboardUtils;
import app.ui.ToastHelper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileListView {
    private static String TAG = "FileListView";
    /** 存储当前的文件列表中各个item的选中状态 */
    LinkedHashMap<String, FileInfo2> fileMap;
    /**
     * Gets the selection, open-file and thumbnail callbacks; it must be set before any selectFile,
     * openFile or showThumbnail call, since those call it directly.
     */
    private FileListListener listener;
    private Context    context;
    /** 所有的data*/
    private FileBrowserAdapter adapter;

    /**
     * Either the ListView filesLV or the grid filesGV, chosen from the saved view type and swapped
     * by setLayoutMode. The list has one header row, while the grid's header takes getNumColumns
     * cells, so adapter positions are shifted by that amount whenever they are turned into view
     * positions.
     */
    private AbsListView listView;

    /**
     * canSelect, selectMode and allSelected are only stored here and read back through their
     * getters by other code.
     */
    private boolean canSelect = false;
    private boolean selectMode = false;
    private boolean allSelected = false;
    /** 选中的所有文件的路径*/
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Only its size is read here: a non-empty list makes the onAllSelectionChanged callbacks
     * report true when no files stay selected.
     */
    private ArrayList<String> selectedFolders = new ArrayList<String>();
    /**
     * Keyed by string and handed out through getCopyTasks; nothing in this class adds to it.
     */
    private HashMap<String, CopyTask> copyTasks = new HashMap<String, CopyTask>();

    /** 当前列表中各个选中项的位置 */
    private Map<String, Integer> selectedPositions = new HashMap<String, Integer>();
    /**
     * headerScrollTitle sits inside the list's or grid's header row, while scrollTitle is part of
     * the fragment layout; both get the same path on every navigation.
     */
    private ScrollTitleHorizontal headerScrollTitle;
    private ScrollTitleHorizontal scrollTitle;
    private ProgressBar loadingBar;


    /** 存储当前路径中的两个参数：第一个显示的item位置，以及第一个item的y方向偏移量*/
    private int[] scrollPosition = new int[2];

    /** key：列表路径，value：该路径下列表的滚动位置 */
    private Map<String,Integer[]> scrollPositions = new HashMap<String, Integer[]>();
    /**
     * Built by setRootPath as its own root and its own parent, so walking up the parent chain ends
     * at this node.
     */
    private FileTreeNode rootPath;
    /**
     * Null while a media category is listed (see loadMediaFiles); refreshCurrentPath2 and goToPath
     * otherwise reload this node.
     */
    private FileTreeNode currentPath;
    private TextView currentPathView;
    private TextView currentPathTitleView;
    private View titleLayout;
    private TextView folderEmptyView;
    private View headerView;

    private View gridHeaderView;


    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private ProgressBar searchBar;
    private ImageView cancelSearchButton;

    /**
     * searching is true from start_search_files until an update_search_result message with
     * isFinished; searchStopped picks which end-of-search toast is shown.
     */
    private boolean searchStopped = false;
    private boolean searching = false;
    /** 是否正在显示搜索结果*/
    private boolean showSearchBar = false;
    /**
     * Kept so setLayoutMode can attach the same listeners to the newly shown view.
     */
    private boolean longClickEnabled;
    /**
     * A non-empty value means the list holds media or search results rather than a folder, so
     * refreshCurrentPath2 only redraws the adapter; every navigation clears it.
     */
    private String fileType;
    private ViewState sortOption;
    private boolean titleEnabled = true;
    private EmptyChecker emptyChecker;
    /**
     * The five keys of each adapter row map, in order: image path, name, sub-file count or size,
     * last-modified text and checked flag. Their text comes from string resources, and sortFiles
     * and renameFile build rows with them.
     */
    private String[] columnNames;
    private Activity activity;
    private ToastHelper toaster = new ToastHelper();

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that constructs this
     * object; that must be the UI thread, because every case touches views.
     */
    private Handler uiHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg){
            LogUtil.debug(TAG, "handleMessage is called!");
            switch(msg.what){
                // Resets the search UI and empties the adapter and fileMap so results can be
                // streamed in from nothing.
                case R.id.start_search_files:
                    searchStopped = false;
                    searchBar.setVisibility(View.VISIBLE);
                    cancelSearchButton.setVisibility(View.VISIBLE);
                    searching = true;
                    setShowSearchBar(true);
                    currentPathTitleView.setText(context.getString(R.string.search_result));

                    if(getAdapter() != null)
                        getAdapter().clear();
                    if(fileMap != null)
                        fileMap.clear();

                    break;
                // The sender's bundle carries fileNum, folderNum and isFinished; intermediate
                // updates only refresh the counts text.
                case R.id.update_search_result:
                    Bundle bundle = msg.getData();
                    int fileNum = bundle.getInt("fileNum");
                    int folderNum = bundle.getInt("folderNum");
                    boolean isFinished = bundle.getBoolean("isFinished");
                    // 搜索完成后，隐藏进度条和取消按钮
                    if(isFinished){
                        searchBar.setVisibility(View.GONE);
                        cancelSearchButton.setVisibility(ImageView.GONE);
                        searching = false;
                        // searchStopped, set through setSearchStopped, decides whether the stopped
                        // or the finished toast is shown.
                        if(searchStopped){
                            toaster.showLong(getContext(), context.getString(R.string.search_stop));
                        }else{
                            toaster.showLong(getContext(), context.getString(R.string.search_finished));
                        }
                    }

                    // Fills the "$" and "#" placeholders of the resource string, for example 3
                    // files and 2 folders put "3" where "$" was and "2" where "#" was.
                    String str = context.getString(R.string.search_include_files)
                                    .replace("$", String.valueOf(fileNum))
                                    .replace("#", String.valueOf(folderNum));
                    LogUtil.debug(TAG, "str=" + str);
                    currentPathView.setText(str);
                    currentPathView.setVisibility(View.VISIBLE);

                    // 如果扫描到结果，隐藏空文件夹提示
                    if(fileNum + folderNum > 0)
                        folderEmptyView.setVisibility(View.GONE);

                    break;
                case R.id.FILES_DATA_LOADED:
                    // The sender's timestamp; only used to log the elapsed milliseconds, and it
                    // reads 0 when the bundle has no "time" key.
                    long time = msg.getData().getLong("time");
                    LogUtil.debug(TAG, "time =====" + (System.currentTimeMillis() - time));
                    showFiles();
                    break;
                // Refresh requests and finished compress or extract jobs all reload the current
                // folder through refreshCurrentPath2.
                case R.id.refresh_current_path:
                    refreshCurrentPath2();
                    break;
                case R.id.interrupted:
                    toaster.showLong(context, context.getString(R.string.compressErr));
                    break;
                case R.id.compress_ok:
                    refreshCurrentPath2();
                    break;
                //解压相关
                case R.id.interrupted_unzip: {
                    toaster.showLong(context, context.getString(R.string.uncompressErr));
                    break;
                }
                case R.id.extract_ok:
                    refreshCurrentPath2();
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Static, so it is shared by every instance: false from showLoading until the next showFiles.
     */
    public static boolean filesLoaded = true;
    private View rootView;
    /**
     * scrollToSelectedFile reloads the folder only while this is below 2, which limits it to two
     * retries for a file that is not found.
     */
    private int refreshCount = 0;    // 刷新计数，只用于定位文件

    public Handler getUiHandler(){
        return uiHandler;
    }


    private File selectedFile = null;        // 关联文件操作选中的文件，以便在刷新列表后，能定位之
    private int selectedPosition = -1;        // 选中文件在列表中的位置

    public Activity getActivity() {
        return activity;
    }
    public Context getContext() {
        return context;
    }

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    public void setAdapter(FileBrowserAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Empty input is ignored and the previous root is kept.
     */
    public void setRootPath(String rootPathStr) {
        if(TextUtils.isEmpty(rootPathStr))
            return;
        rootPath = new FileTreeNode(rootPathStr);
        rootPath.setRoot(rootPath);
        rootPath.setParent(rootPath);
    }

    public void setShowSearchBar(boolean showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    /**
     * Called again after each layout switch, because the click listeners belong to the view
     * instance; long clicks are never attached on pure TV devices.
     */
    private void setItemListeners(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
        listView.setOnItemClickListener(new ChooseFileItemClickListener(this));
        if(longClickEnabled && !DeviceTypeUtil.isPureTv(context))
            listView.setOnItemLongClickListener(new ChooseFileItemLongClickListener(this));
    }

    public FileBrowserAdapter getAdapter() {
        LogUtil.debug(TAG, "getMySimpleAdapter() is called!");
        return adapter;
    }

    public AbsListView getListView() {
        return listView;
    }

    public ViewState getSortOption() {
        return sortOption;
    }

    public EmptyChecker getEmptyChecker() {
        return emptyChecker;
    }

    /**
     * Columns are the screen width divided by a 120 dp column width in pixels, rounded down; for
     * example 1080 px at density 3 gives 1080 / 360 = 3 columns.
     */
    private void setGridColumns(){
        GridView gv = (GridView) listView;
        int screenWidth = DensityUtils.getScreenWidth(context);
        int column_width = DensityUtils.dp2px(context, 120); // 列的宽
        LogUtil.debug("devtag", "screenWidth==" + screenWidth);
        LogUtil.debug("devtag", "columnWidth==" + column_width);
        gv.setNumColumns(screenWidth / column_width);
    }

    /**
     * setTitleEnabled has to be called before this, because the branch below decides which bars
     * are bound. The view type saved in settings picks list or grid, the loading bar stays visible
     * until the first showFiles, and the first folder load starts at the end.
     */
    public void init(Activity activity, View fileFragmentLayout, String path, boolean canSelect, boolean longClickEnabled){
        this.rootView = fileFragmentLayout;

        this.context = activity;
        this.activity = activity;
        int viewType = SettingsUtil.getViewType(activity);
        if(viewType == FileBrowserAdapter.listMode)
            listView = (AbsListView) fileFragmentLayout.findViewById(R.id.filesLV);
        else {
            listView = (AbsListView) fileFragmentLayout.findViewById(R.id.filesGV);
            setGridColumns();
        }

        listView.setVisibility(View.VISIBLE);
        RelativeLayout crnPathRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.crnPathRL);
        currentPathView = (TextView) fileFragmentLayout.findViewById(R.id.currentPathTV);
        currentPathTitleView = (TextView) fileFragmentLayout.findViewById(R.id.currentPathTitleTV);

        loadingBar = (ProgressBar) fileFragmentLayout.findViewById(R.id.loadingPb);
        // Stays visible until the first load result reaches showFiles.
        loadingBar.setVisibility(View.VISIBLE);
        folderEmptyView = (TextView) fileFragmentLayout.findViewById(R.id.folderEmptyTv);

        setCanSelect(canSelect);
        sortOption = SettingsUtil.getSortOption(context);
        emptyChecker = new PathChooserImpl();

        columnNames = new String[]{context.getString(R.string.pathImage), context.getString(R.string.pathName)
                                    , context.getString(R.string.subFileNum), context.getString(R.string.lastModified)
                                    , context.getString(R.string.ischecked) };

        setItemListeners(longClickEnabled);

        // The search progress bar, the search layout and both path-title bars are bound only in
        // this branch; the search messages in uiHandler and the search-layout methods rely on
        // them.
        if(titleEnabled){
            searchBar = (ProgressBar) fileFragmentLayout.findViewById(R.id.searchPB);
            initSearchBar();
            setupHeaderView(viewType);
            navigateToPath(path);
        }else{
            // Without the title bars, the plain current-path row crnPathRL is shown instead.
            crnPathRelativeLayout.setVisibility(View.VISIBLE);
            navigateToPath(path);
        }
    }

    public void switchLayout(int mode){
        setLayoutMode(mode, true);
    }

    /**
     * The header is inflated and added only when the view has none, so switching layouts back and
     * forth does not stack headers. The list header and the grid header are kept in separate
     * fields because each belongs to its own view.
     */
    private void setupHeaderView(int mode){
        // 显示路径栏
        if(mode == FileBrowserAdapter.listMode) {
            ListView listView2 = (ListView) listView;
            LogUtil.debug(TAG, "listView.getHeaderViewsCount()==" + listView2.getHeaderViewsCount());
            if(listView2.getHeaderViewsCount() == 0) {
                headerView = LayoutInflater.from(context).inflate(R.layout.file_list_header_view, null);
                listView2.addHeaderView(headerView);
            }
            headerScrollTitle = (ScrollTitleHorizontal) headerView.findViewById(R.id.scrollTitleHorizontal);
        }else{
            HeaderGridView gridView = (HeaderGridView) listView;
            LogUtil.debug(TAG, "headerGridView.getHeaderViewCount()==" + gridView.getHeaderViewCount());
            if(gridView.getHeaderViewCount() == 0) {
                gridHeaderView = LayoutInflater.from(context).inflate(R.layout.file_list_header_view, null);
                gridView.addHeaderView(gridHeaderView);
            }
            headerScrollTitle = (ScrollTitleHorizontal) gridHeaderView.findViewById(R.id.scrollTitleHorizontal);
        }
        // When a folder is already open (a layout switch), the new header bar shows it at once
        // instead of waiting for the next navigation.
        if(currentPath != null)
            headerScrollTitle.setPath(currentPath.getAbsolutePath()
                ,currentPath.getRoot().getAbsolutePath());
        headerScrollTitle.setScrollTitleAdapterCallback
                (new PathTitleListener(this));
    }

    /**
     * 导航到指定路径并加载其中的文件
     */
    public void navigateToPath(String desPath) {
        LogUtil.info(TAG, "desPath=" + desPath);
        // An empty path hides both path bars and loads nothing; a non-empty one makes sure they
        // are visible again.
        if(TextUtils.isEmpty(desPath)){
            if(headerScrollTitle != null && headerScrollTitle.getVisibility() == View.VISIBLE)
                headerScrollTitle.setVisibility(View.GONE);
            if(scrollTitle != null && scrollTitle.getVisibility() == View.VISIBLE)
                scrollTitle.setVisibility(View.GONE);
            return;
        }else{
            if(headerScrollTitle != null && headerScrollTitle.getVisibility() != View.VISIBLE)
                headerScrollTitle.setVisibility(View.VISIBLE);
            if(scrollTitle != null && scrollTitle.getVisibility() != View.VISIBLE)
                scrollTitle.setVisibility(View.VISIBLE);
        }

        setFileType(null);	// 阻止搜索结果返回时刷新列表
        showLoading();

        // Leaving a search result view also hides the counts line that update_search_result wrote.
        if(showSearchBar){
            showSearchBar = false;
            currentPathView.setVisibility(View.GONE);
        }

        FileTreeNode desFolder = new FileTreeNode(desPath);
        // Splits the part of the path below the root on "/". With root "/storage/emulated/0",
        // "/storage/emulated/0/DCIM" leaves "/DCIM", giving ["", "DCIM"] (length 2), and
        // ".../DCIM/Camera" gives length 3; a path outside the root is split whole.
        String[] names = (desPath.startsWith(rootPath.getAbsolutePath()) ? desPath.substring(rootPath.getAbsolutePath().length()) : desPath).split("/");
        // Taken when a folder is open and it is not the root, or the target lies at most one level
        // below the root; the target then becomes a child of the current node, so the parent chain
        // records the route taken.
        if(currentPath != null
            && (!currentPath.isSamePath(rootPath)	// 不是在默认路径
                || names.length <= 2)) {

            LogUtil.debug(TAG, "----------firstVisiblePositions.add  pos=" + scrollPosition[0] + ",top=" + scrollPosition[1]);

            // Stores the offsets of the folder being left so goToPath can restore them on return,
            // then zeroes scrollPosition for the new folder.
            saveScrollPosition(currentPath);

            desFolder.setParent(currentPath);	// 是当前路径的子文件夹
            desFolder.setRoot(rootPath);
            // The load runs on a background thread. The loaded result reaches the UI through
            // uiHandler as FILES_DATA_LOADED, which calls showFiles.
            new Thread(new FileLoadTask(desFolder
                    , FileListView.this)).start();
            currentPath = desFolder;
        }else {

            // Used on the first call (no current folder) or for a jump from the root more than one
            // level deep. The root reuses the shared rootPath node; any other target gets a parent
            // built from its text, for example "/r/a/b" gets parent "/r/a".
            if (desFolder.isSamePath(rootPath)) desFolder = rootPath;
            else {
                FileTreeNode parent = new FileTreeNode
                        (desPath.substring(0, desPath.lastIndexOf("/")));
                parent.setRoot(rootPath);
                desFolder.setParent(parent);
                desFolder.setRoot(rootPath);
            }
            new Thread(new FileLoadTask(desFolder
                    , this)).start();
            currentPath = desFolder;
            // Records whatever scrollPosition holds under the target's own path, then zeroes it.
            saveScrollPosition(desFolder);
        }

        // The current path text and both title bars are updated right away, while the file load is
        // still running.
        currentPathView.setText(currentPath.getAbsolutePath());

        // 更新Title中路径按钮
        LogUtil.debug(TAG, "scrollTitleHorizontal==" + headerScrollTitle);
        if(headerScrollTitle != null)
            headerScrollTitle.setPath(currentPath.getAbsolutePath()
                    , currentPath.getRoot().getAbsolutePath());
        if(scrollTitle != null)
            scrollTitle.setPath(currentPath.getAbsolutePath()
                    , currentPath.getRoot().getAbsolutePath());
    }

    /**
     * Writes an entry only when the path has none or either stored value differs from
     * scrollPosition. For example, stored {5, -12} against current {5, -12} writes nothing, while
     * current {7, 0} replaces it. The live array is zeroed in every case.
     */
    private void saveScrollPosition(FileTreeNode path) {
        Integer[] positions;
        boolean updatePosition
                = scrollPositions.get(path.getAbsolutePath()) == null
                || (!scrollPositions.get(path.getAbsolutePath())[0].equals(scrollPosition[0])
                || !scrollPositions.get(path.getAbsolutePath())[1].equals(scrollPosition[1]));

        if(updatePosition) {
            positions = new Integer[]{scrollPosition[0], scrollPosition[1]};
            LogUtil.debug(TAG,
                    path.getAbsolutePath() + " 更新值为：" + positions[0] + "," + positions[1]);
            scrollPositions.put(path.getAbsolutePath(), positions);
        }

        scrollPosition[0] = 0;
        scrollPosition[1] = 0;
    }

    public LinkedHashMap<String, FileInfo2> getFileMap() {
        return fileMap;
    }


    /**
     * Swaps in the whole map; selectFile, selectAll, sortFiles and removeFile all work on whatever
     * map was last set.
     */
    public void setFileMap(LinkedHashMap<String, FileInfo2> fileMaps){
        this.fileMap = fileMaps;
    }

    /**
     * Hides the old view and looks the other one up by id in the root layout. The listeners are
     * attached again, and the image listener's scroll listener is moved to the new view. adapter
     * must be set before this call.
     */
    public void setLayoutMode(int layoutMode, boolean isClicked) {
        listView.setVisibility(View.GONE);
        listView = null;
        if(layoutMode == FileBrowserAdapter.listMode)
            listView = (AbsListView) rootView.findViewById(R.id.filesLV);
        else {
            listView = (AbsListView) rootView.findViewById(R.id.filesGV);
            setGridColumns();
        }
        listView.setVisibility(View.VISIBLE);
        setItemListeners(longClickEnabled);
        // Only a user-triggered switch installs the header bar; onConfigurationChanged passes
        // false, so no header is set up again.
        if(isClicked) {
            setupHeaderView(layoutMode);
        }
        FileBrowserAdapter.ActionListener imageListener = adapter.getListener();
        if(imageListener != null && imageListener instanceof FileListImageListener)
            ((FileListImageListener)imageListener).attachScrollListener();
    }


    public boolean isAllSelected() {
        return allSelected;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public ArrayList<String> getSelectedFolders() {
        return selectedFolders;
    }

    public Map<String, Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * position -1 means the row position is unknown, and then selectedPositions is left alone. The
     * checked flag is stored on the FileInfo2 only when fileMap holds the path, and
     * onSelectionChanged fires after every call.
     */
    public void selectFile(boolean isChecked, int position, String path){
        FileInfo2 detailInfo = fileMap.get(path);
        if(detailInfo != null){
            detailInfo.setChecked(isChecked);
        }
        if(isChecked)
        {
            // Checked before the add, so onSelectionStarted fires only when the selection goes
            // from empty to one item.
            if(selectedPaths.size() == 0)
                listener.onSelectionStarted();

            selectedPaths.add(path);
            if(position >= 0)
                selectedPositions.put(path, position);
        }else{
            selectedPaths.remove(path);
            selectedPositions.remove(path);
            // When the last file is unchecked, listeners learn whether selected folders remain.
            if(selectedPaths.size() == 0) {
                if(selectedFolders.size() > 0)
                    listener.onAllSelectionChanged(true);
                else
                    listener.onAllSelectionChanged(false);
            }
        }
        listener.onSelectionChanged();
    }

    /**
     * Rebuilds selectedPaths from fileMap in its iteration order; selectedPositions stays empty
     * afterwards, and fileMap must not be null.
     */
    public void selectAll() {
        selectedPaths.clear();
        selectedPositions.clear();

        FileInfo2 item;
        // 选择所有item
        for(Map.Entry<String,FileInfo2> entry : fileMap.entrySet()){
            item = entry.getValue();
            item.setChecked(true);
            selectedPaths.add(item.getAbsolutePath());
        }
        getAdapter().notifyDataSetChanged();
    }

    /** 设置全选 */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * A null fileMap returns before the listener is told anything. Only paths in the current
     * fileMap are taken out of selectedPaths, so paths selected while another list was shown stay.
     */
    public void setAllUnselected(boolean withFolderPaths) {
        if(fileMap == null)
            return;

        FileInfo2 item;
        // The listener is told before the items are cleared.
        getListener().onAllSelectionChanged(withFolderPaths);
        // 设置所有item为“未选中”
        for(Map.Entry<String, FileInfo2> entry : fileMap.entrySet()) {
            item = entry.getValue();
            item.setChecked(false);
            // Clears the checked flag on each row, which the adapter redraws below.
            selectedPaths.remove(item.getAbsolutePath());
        }
        selectedPositions.clear();

        if(adapter != null)
            getAdapter().notifyDataSetChanged();
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public FileTreeNode getCurrentPath() {
        return currentPath;
    }

    public FileTreeNode getRootPath() {
        return rootPath;
    }

    /**
     * Binds the search layout, its cancel button and the fragment's path-title bar, and starts
     * with the search layout hidden.
     */
    public EditText initSearchBar() {
        titleLayout = rootView.findViewById(R.id.titleLayout);

        searchLayout = (RelativeLayout) rootView
                .findViewById(R.id.searchRL);
        searchLayout.setVisibility(View.GONE);
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        searchLayout.requestFocus();

        searchEditText = (EditText) rootView
                .findViewById(R.id.searchET);
        // The empty click listener and the long-click listener returning true take taps on the
        // search layout so they do not go to views behind it.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        cancelSearchButton = (ImageView) rootView
                .findViewById(R.id.cancelSearchBtn);
        cancelSearchButton.setOnClickListener(new BrowserClickListener(this));
        scrollTitle = (ScrollTitleHorizontal) rootView
                .findViewById(R.id.scrollTitleHorizontal);
        scrollTitle
                .setScrollTitleAdapterCallback(new PathTitleListener(this));

        return searchEditText;
    }

    public String getFileType() {
        return fileType;
    }

    public boolean isSearchStopped() {
        return searchStopped;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isShowSearchBar() {
        return showSearchBar;
    }
    public EditText getSearchEditText() {
        return searchEditText;
    }

    /**
     * Only grid mode is rebuilt, since its column count depends on the screen width, which changes
     * with rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (context != null) {
            int layoutMode = SettingsUtil.getViewType(context);
            if (layoutMode == FileBrowserAdapter.gridMode) {
                setLayoutMode(layoutMode, false);
            }
        }
    }

    /**
     * Hides the search layout. A folder that still exists is reloaded in place with its current
     * node, and no scroll offsets are saved.
     */
    public void refreshCurrentPath2(){
        if(searchLayout != null && searchLayout.getVisibility() == View.VISIBLE)
            searchLayout.setVisibility(View.GONE);

        // Media or search results have no folder to reload, so the existing rows are only redrawn.
        if(!TextUtils.isEmpty(getFileType())){
            getAdapter().notifyDataSetChanged();
            return;
        }

        if(currentPath != null && currentPath.exists2()) {
            currentPathView.setVisibility(View.GONE);
            LogUtil.debug(TAG, "---------- refreshCurrentPath() is called!");
            new Thread(new FileLoadTask(currentPath,
                    FileListView.this)).start();
            loadingBar.setVisibility(View.VISIBLE);

            currentPathView.setText(currentPath.getAbsolutePath());
            currentPathTitleView.setText(context.getString(R.string.currentAbsolutePath));
        }else{
            // A current folder that no longer exists goes through goToPath, which falls back to
            // the root.
            goToPath(currentPath);
        }
    }

    /**
     * Opens a node that already has a parent chain, such as one picked from the path bar,
     * restoring the scroll offsets saved for it.
     */
    public void goToPath(FileTreeNode desPath){
        if(searchLayout != null && searchLayout.getVisibility() == View.VISIBLE)
            searchLayout.setVisibility(View.GONE);

        // A folder that no longer exists is replaced by its root, after a toast.
        if(!desPath.exists2()) {
            toaster.showLong(getContext(), getContext().getString(R.string.no_pre_path));
            desPath = desPath.getRoot();
        }

        setFileType(null);	// 阻止搜索结果返回时刷新列表

        LogUtil.debug(TAG, "desPath=" + desPath.getAbsolutePath()
                        + ",prePath=" + desPath.getParent());

        // A node without a parent gets one built from its path text, so moving up from it still
        // works; a node equal to the root is swapped for the shared rootPath instance.
        if(desPath.getParent() == null) {
            String desPathStr = desPath.getAbsolutePath();
            if (desPath.isSamePath(rootPath)) desPath = rootPath;
            else {
                FileTreeNode parent = new FileTreeNode(desPathStr.substring(0, desPathStr.lastIndexOf("/")));
                parent.setRoot(desPath.getRoot());
                desPath.setParent(parent);
            }
        }

        folderEmptyView.setVisibility(View.GONE);
        currentPath = desPath;
        currentPathView.setText(desPath.getAbsolutePath());


        // 更新Title中路径按钮
        if(headerScrollTitle != null)
            headerScrollTitle.selectPath(desPath.getAbsolutePath()
                    , desPath.getRoot().getAbsolutePath());
        if(scrollTitle != null)
            scrollTitle.selectPath(desPath.getAbsolutePath()
                    , desPath.getRoot().getAbsolutePath());

        // 恢复滚动条位置
        Integer[] values = scrollPositions.get(currentPath.getAbsolutePath());
        // With no saved entry for this folder, scrollPosition keeps its current values.
        if(values != null)
        {
            scrollPosition[0] = values[0];
            scrollPosition[1] = values[1];
        }
        new Thread(new FileLoadTask(desPath
                , FileListView.this)).start();
        loadingBar.setVisibility(View.VISIBLE);
    }

    //here is the method to show file data.
    public void showFiles(){
        LogUtil.debug(TAG, "showFiles() is called!");
        filesLoaded = true;
        loadingBar.setVisibility(View.INVISIBLE);
        // Runs on the UI thread through FILES_DATA_LOADED; the empty checker refills the list and
        // returns the item count, and 0 shows the empty-folder hint.
        int size = emptyChecker.refreshPathContentData2(this);
        if(size == 0){
            folderEmptyView.setVisibility(View.VISIBLE);
        }else{
            folderEmptyView.setVisibility(View.GONE);
        }

        // Dropping any pending runnable first means only one is ever queued, so the list stays
        // disabled until 200 ms after the latest result.
        uiHandler.removeCallbacks(enableListRunnable);
        uiHandler.postDelayed(enableListRunnable, 200);
    }

    /**
     * Undoes the setEnabled(false) that showLoading applies.
     */
    private Runnable enableListRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug(TAG, "runnable is called!");
            listView.setEnabled(true);
        }
    };

    public void showLoading() {
        filesLoaded = false;
        folderEmptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        // A disabled list ignores item clicks, so rows cannot be tapped while a load is in flight.
        listView.setEnabled(false);
    }

    /** 滚动条到顶部*/
    public void scrollToTop(){
        listView.setSelection(0);
    }

    /**
     * Only the FileInfo2 is stored, keyed by path; a repeated path replaces the earlier entry.
     * fileMap must already be set.
     */
    public void addFileItem(Map<String, Object> item, String path, FileInfo2 detailData){
        fileMap.put(path, detailData);
    }

    /**
     * getChildAt counts only visible children, so the position is made relative to the first
     * visible one and shifted by the header. For example, a list with showPosition 10 and first
     * visible 8 gives child 10 - 8 + 1 = 3, and a 3-column grid with first visible 6 gives 10 - 6
     * + 3 = 7. A row off screen is only logged.
     */
    public void highlightItem(int showPosition){
        if(showPosition < 0)
            return;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // 根据第一个可见项和头部数量计算子视图的位置
        int childIndex;
        if(SettingsUtil.getViewType(context) == FileBrowserAdapter.listMode)
            childIndex = showPosition - firstVisiblePosition + 1;
        else
            childIndex = showPosition - firstVisiblePosition + ((GridView)listView).getNumColumns();

        LogUtil.debug(TAG, "showPosition==" + childIndex);
        View view = listView.getChildAt(childIndex);
        if (view != null) {
            // 置为无选中状态
            selectedPosition = -1;
            // 选中效果
            view.startAnimation
                    (AnimationUtils.loadAnimation
                            (context,R.anim.file_item_selected_anim));
        } else {
            LogUtil.debug(TAG, "view=="+ view + ",position=" + showPosition);
        }
    }

    public int[] getScrollPosition() {
        return scrollPosition;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public HashMap<String, CopyTask> getCopyTasks() {
        return copyTasks;
    }

    /**
     * Resetting the position to -1 makes scrollToSelectedFile look the file up again after the
     * next load.
     */
    public void setSelectedFile(File file) {
        this.selectedPosition = -1;
        this.selectedFile = file;
    }

    /**
     * 清除所有选择项并刷新当前路径
     */
    public void clearSelections() {    // 清除选择项
        // The loop runs at most as many times as there were paths at the start, and each pass
        // unchecks the current head of the list, so every removal goes through selectFile and its
        // callbacks.
        int maxTryNum = selectedPaths.size();
        for(int i = 0 ;i < maxTryNum && selectedPaths.size() > 0; ++i){
            selectFile(false, -1,selectedPaths.get(0));
        }
        // The listener is told the final state again after the loop, and then the folder is
        // reloaded.
        if(selectedFolders.size() > 0){
            getListener().onAllSelectionChanged(true);
        }else{
            getListener().onAllSelectionChanged(false);
        }

        refreshCurrentPath2();
    }

    /**
     * Finds the adapter row of selectedFile, scrolls it into view and highlights it; it does
     * nothing when no file is set or the file is gone.
     */
    public void scrollToSelectedFile() {
        LogUtil.debug(TAG, "selectionFile==" + selectedFile);
        // A file found in the adapter is used once: selectedFile is cleared and the retry counter
        // reset.
        if(selectedFile != null && selectedFile.exists()){
            selectedPosition = getAdapter().indexOfPath(selectedFile
                    .getAbsolutePath());    //重新获取位置
            LogUtil.debug(TAG, "selectionFilePosition==" + selectedPosition);
            if(selectedPosition > -1){
                refreshCount = 0;
                selectedFile = null;	// 定位后将其置为null

                // Posted so the scroll runs after the list has been laid out with the new rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int offset = 0;
                        // The offset is half of the smaller side; for example 1080 wide and 1600
                        // high gives 540 px from the top.
                        if(listView.getHeight() > listView.getWidth())
                            offset = listView.getWidth() / 2;
                        else
                            offset = listView.getHeight() / 2;

                        LogUtil.debug(TAG, "offset==" + offset);
                        int headerNum = 0;
                        if(SettingsUtil.getViewType(context) == FileBrowserAdapter.listMode) {
                            headerNum = 1;
                            listView.smoothScrollToPositionFromTop(selectedPosition + headerNum, offset);
                        }else {
                            // In grid mode the header takes one full row of cells, so the target
                            // position is moved by the column count.
                            headerNum = ((GridView)listView).getNumColumns();
                            listView.smoothScrollToPosition(selectedPosition + headerNum);
                        }
                        LogUtil.debug(TAG, "headerNum==" + headerNum);

                        listView.postDelayed(new Runnable() {    // 稍微延迟后再开启动画
                            @Override
                            public void run() {
                                highlightItem(selectedPosition);
                            }
                        }, 100);
                    }
                });
            }
            else{
                LogUtil.debug(TAG, "-------------- 未检索到文件，刷新列表");
                // Not found yet: the folder is reloaded while refreshCount is 0 or 1, so two
                // retries at most; from 2 on it only counts.
                if(refreshCount < 2)
                    refreshCurrentPath2();
                refreshCount++;
            }
        }
    }

    public void setCurrentPath(FileTreeNode currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Orders rows newest first by the raw lastModifiedOriginal value; equal times keep their
     * order, since Collections.sort is stable.
     */
    public void sortFiles() {
        final ArrayList<Map.Entry<String, FileInfo2>> entrylist = new ArrayList<Map.Entry<String, FileInfo2>>(fileMap.entrySet());

        Collections.sort(entrylist, new Comparator<Map.Entry<String, FileInfo2>>() {
            @Override
            public int compare(Map.Entry<String, FileInfo2> lhs,
                               Map.Entry<String, FileInfo2> rhs) {
                if (lhs.getValue().getLastModifiedOriginal() > rhs
                        .getValue().getLastModifiedOriginal()) {
                    return -1;
                } else if (lhs.getValue().getLastModifiedOriginal() == rhs
                        .getValue().getLastModifiedOriginal()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // fileMap is emptied on the calling thread at once and refilled on the UI thread together
        // with the adapter, so it stays empty until that runnable runs.
        fileMap.clear();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdapter().clear();

                String[] keys = getColumnNames();
                FileInfo2 value;
                Map<String, Object> tempMap;
                for (Map.Entry<String, FileInfo2> entry : entrylist) {
                    value = entry.getValue();
                    tempMap = new HashMap<>();
                    tempMap.put(keys[0], value.getAbsolutePath());
                    tempMap.put(keys[1], value.getFileName());
                    // Folders show their sub-file count in the third column and files show their
                    // formatted size.
                    if (value.isDirectory())
                        tempMap.put(keys[2], value.getSubFileNum());
                    else
                        tempMap.put(keys[2], value.getFileSize());
                    tempMap.put(keys[3], value.getLastModified());
                    tempMap.put(keys[4], value.isChecked());
                    getAdapter().addItem(tempMap);
                    fileMap.put(entry.getKey(), value);
                }
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads name, time, type and size from the file on disk; ParseException is passed on to the
     * caller, and renameFile catches it.
     */
    private FileInfo2 buildFileItem(File file) throws ParseException {
        FileInfo2 fileInfo = new FileInfo2(file.getAbsolutePath());

        fileInfo.setLastModifiedOriginal(file.lastModified());
        fileInfo.setLastModified(DateFormatter.formatDate(new Date(file.lastModified())));
        fileInfo.setAbsolutePath(file.getAbsolutePath());
        fileInfo.setFileName(file.getName());
        fileInfo.setPrePath(null);
        if(file.isDirectory())    // 文件夹
        {
            // listFiles returns null when the directory cannot be read, which is shown as a count
            // of 0.
            File[] subFiles = file.listFiles();
            fileInfo.setSubFileNum("" + (subFiles == null ? 0 : subFiles.length));
            fileInfo.setDirectory(true);
            fileInfo.setFile(false);
        }
        else if(file.isFile()){
            // A path that is neither a directory nor a file leaves the type flags and size at the
            // values FileInfo2 starts with.
            fileInfo.setSubFileNum("");
            fileInfo.setFileSize(FileUtils.formatFileSize(file.length()));
            fileInfo.setDirectory(false);
            fileInfo.setFile(true);
        }
        return fileInfo;
    }

    /**
     * Hiding the search layout also closes the soft keyboard; showing it does not open one.
     */
    public void toggleSearchLayout() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getContext(), searchEditText);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }

    }

    public void hideSearchLayout() {
        searchLayout.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getContext(), searchEditText);
    }

    public void setSearchStopped(boolean searchStopped) {
        this.searchStopped = searchStopped;
    }

    /**
     * Puts the view into the loading state and also makes the list invisible.
     */
    public void hideFileList() {
        showLoading();
        listView.setVisibility(View.INVISIBLE);
    }

    public FileListListener getListener() {
        return listener;
    }

    /**
     * Lists a media or category type taken from fileType instead of a folder; with an empty
     * fileType it does nothing.
     */
    public void loadMediaFiles() {
        String type = getFileType();

        if(TextUtils.isEmpty(type))
            return;

        // A null current path marks that no folder is shown, and the scroll offsets restart at the
        // top.
        setCurrentPath(null);
        // May run on a worker thread, so the views are changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollTitle.setVisibility(View.GONE);
                headerScrollTitle.setVisibility(View.GONE);
            }
        });
        scrollPosition[0] = 0;
        scrollPosition[1] = 0;
        LinkedHashMap<String, FileInfo2> infoMap;

        // Video, music and picture types are read through MediaCounter; the four other listed
        // types get an empty map, and any other value is logged and loads nothing.
        if (type.equals("mediaFileVideo")) {
            infoMap = MediaCounter.loadVideoFiles(getActivity());
        } else if (type.equals("mediaFileMusic")) {
            infoMap = MediaCounter.loadAudioFiles(getActivity());
        } else if (type.equals("mediaFilePic")){
            infoMap = MediaCounter.loadImageFiles(getActivity());
        } else if( type.equals("youYoungSecret")
                || type.equals("document")
                || type.equals("archive")
                || type.equals("APK") )
            infoMap = new LinkedHashMap<String, FileInfo2>();
        else {
            LogUtil.error(TAG, "fileType err!fileType=" + type);
            return;
        }

        // A null result from the loader leaves the current list and map untouched.
        if(infoMap == null)
            return;

        setFileMap(infoMap);
        // The message carries an empty bundle, so the handler reads "time" as 0 before calling
        // showFiles.
        Message msg = uiHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.setData(data);
        msg.what = R.id.FILES_DATA_LOADED;
        uiHandler.sendMessage(msg);
    }

    // 获取缩略图通知
    public void showThumbnail(Bitmap bmp, String path, ViewGroup parent) {
        listener.showThumbnail(bmp, path, parent);
    }

    public void openFile(File currentFile) {
        listener.openFile(currentFile);
    }

    /**
     * Implemented by the screen that hosts this view; selection, open-file and thumbnail events
     * are passed to it from here.
     */
    public interface FileListListener {
        void onAllSelectionChanged(boolean allSelected);
        void onSelectionStarted();
        void onSelectionChanged();
        void onScrollTowardTop(int firstVisibleItem, int firstItemTop);
        void openFile(File file);
        void showThumbnail(Bitmap bmp, String path, ViewGroup parent);
        void onScrollTowardEnd();
    }

    /**
     * The adapter row and the fileMap entry are removed only when the adapter has the path; the
     * selection lists are left as they are.
     */
    public void removeFile(String path) {
        int pos = getAdapter().indexOfPath(path);
        if(pos >= 0){
            getAdapter().removeItem(pos);
            fileMap.remove(path);
        }
    }

    /**
     * The row keeps its position but is rebuilt from the file now on disk at newPath; nothing
     * changes when the adapter does not have the old path.
     */
    public void renameFile(String path,String newPath) {
        Log.d(TAG,"path="+path+",newFile"+newPath);
        int pos = getAdapter().indexOfPath(path);
        if(pos >= 0){
            Map<String, Object> tempMap;
            try {
                FileInfo2 fileInfo = buildFileItem(new File(newPath));
                String[] keys = getColumnNames();
                tempMap = new HashMap<>();
                tempMap.put(keys[0], fileInfo.getAbsolutePath());
                tempMap.put(keys[1], fileInfo.getFileName());
                if (fileInfo.isDirectory())
                    tempMap.put(keys[2], fileInfo.getSubFileNum());
                else
                    tempMap.put(keys[2], fileInfo.getFileSize());
                tempMap.put(keys[3], fileInfo.getLastModified());
                tempMap.put(keys[4], fileInfo.isChecked());
                getAdapter().updateItem(pos, tempMap);
                // Removing the old key and putting the new one moves the entry to the end of
                // fileMap's iteration order, while the adapter row stays in place.
                fileMap.remove(path);
                fileMap.put(newPath, fileInfo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
