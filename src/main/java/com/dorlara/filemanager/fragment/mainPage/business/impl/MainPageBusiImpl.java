/*
 * Builds the rows of the main page list as MainPageItem objects and hands each one to a
 * MainPageBusiCallback. These rows are disks, section titles, the function grid, a recommendation
 * row, the shortcut grid and access history. Most builders run on one shared single-thread
 * executor, so tasks run one at a time in the order they were submitted, and the callbacks fire on
 * that worker thread. The history path loads AccessRecords and turns each entry into a file cell
 * with a location hint and a relative-time label. It then either appends rows or updates them by
 * index, depending on whether an adapter is passed.
 */
package com.dorlara.filemanager.fragment.mainPage.business.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FunctionItem;
import com.dorlara.filemanager.bean.FunctionMenu;
import com.dorlara.filemanager.bean.DiskDevice;
import com.dorlara.filemanager.bean.FileCell;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.FileItem;
import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.bean.RecentEntry;
import com.dorlara.filemanager.bean.RecentFiles;
import com.dorlara.filemanager.bean.ShortcutEntry;
import com.dorlara.filemanager.fragment.mainPage.business.inter.MainPageBusiCallback;
import com.dorlara.filemanager.fragment.mainPage.business.inter.MainPageBusiInter;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import usbstorage.UsbDevice2;

import app.contract.MainActivityInter;

import listeners.ShortcutClickHandler;
import listeners.SdCardItemClickListener;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.log.LogUtil;

import app.device.AccessRecords;
import app.device.ArchiveFormats;
import app.device.DateFormatter;
import app.device.FileUtils;
import app.device.JsonUtil;
import app.device.SettingsUtil;

public class MainPageBusiImpl implements MainPageBusiInter {


    private static String TAG = MainPageBusiImpl.class.getSimpleName();

    private MainPageFragment mainPageFragment;
    private MainActivityInter mainActivityInter;
    private Context context;
    /**
     * Shared by every asynchronous builder, so the order of create* calls fixes the order in which
     * their items reach the callback.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    public MainPageBusiImpl(Context context, MainPageFragment mainPageFragment) {
        this.context = context;
        this.mainPageFragment = mainPageFragment;
        // The fragment must already be attached to a MainActivity, since its activity is cast and
        // queried here.
        mainActivityInter = ((MainActivity) mainPageFragment.getActivity()).getMainActivityInter();

    }

    /**
     * Shared by both disk paths: the mount path becomes the row title, and clicks go to an
     * SdCardItemClickListener bound to the fragment.
     */
    private MainPageItem createDiskItem(final DiskDevice diskDevice) {
        LogUtil.debug(TAG, "diskDeviceJson =" + JsonUtil.getInstance().toJson(diskDevice));
        MainPageItem mainPageItem = new MainPageItem();
        mainPageItem.setTitle(diskDevice.getMountPath());
        mainPageItem.setItemType(MainPageItemType.ITEM_DISK);
        mainPageItem.setDiskDevice(diskDevice);
        mainPageItem.setBinder(new SdCardItemClickListener(mainPageFragment));
        return mainPageItem;
    }

    @Override
    public MainPageItem addDiskItem(UsbDevice2 device) {
        // Unlike the other builders this runs synchronously and returns the item to the caller
        // instead of using the callback.
        return createDiskItem(mainActivityInter.buildUsbItem(context, device));
    }

    @Override
    public void createDiskListView(final MainPageFragment mainPageFragment, final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                List<DiskDevice> diskList = mainActivityInter.listStorages(mainPageFragment);
                // Throws if listStorages returns null; the executor then holds the exception
                // inside the unread Future.
                LogUtil.debug(TAG, "diskList.size()==" + diskList.size());
                // One callback per device, in the order listStorages returned them.
                for (DiskDevice diskDevice : diskList) {
                    MainPageItem mainPageItem = createDiskItem(diskDevice);
                    mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_DISK);
                }
            }
        });

    }

    @Override
    public void createFunTitle(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MainPageItem mainPageItem = new MainPageItem();

                ShortcutEntry shortcutEntry = new ShortcutEntry();
                // The same localized label fills both the "more" entry and the row title.
                shortcutEntry.setLabel(context.getString(R.string.functions));
                mainPageItem.setMoreEntry(shortcutEntry);

                mainPageItem.setItemType(MainPageItemType.ITEM_TITLE);
                mainPageItem.setTitle(shortcutEntry.getLabel());
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_TITLE);
            }
        });
    }

    @Override
    public void createFunGV(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Activity activity = mainPageFragment.getActivity();
                // The FunctionMenu both supplies the grid items and serves as their click
                // listener.
                FunctionMenu functionMenu = new FunctionMenu((MainActivity) activity, mainPageFragment);
                List<FunctionItem> functionItems = functionMenu.buildItems();

                MainPageItem mainPageItem = new MainPageItem();
                mainPageItem.setTitle("funGrid");
                mainPageItem.setItemType(MainPageItemType.ITEM_FUN_GRID);
                mainPageItem.setFunctionItems(functionItems);
                mainPageItem.setItemClickListener(functionMenu);
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_FUN_GRID);
            }
        });
    }

    @Override
    public void createShortcutTitle(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MainPageItem mainPageItem = new MainPageItem();

                ShortcutEntry shortcutEntry = new ShortcutEntry();
                shortcutEntry.setLabel(context.getString(R.string.accessShortcut));
                mainPageItem.setMoreEntry(shortcutEntry);

                mainPageItem.setItemType(MainPageItemType.ITEM_TITLE);
                mainPageItem.setTitle(shortcutEntry.getLabel());
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_TITLE);
            }
        });
    }

    @Override
    public void createFileHisTitle(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MainPageItem mainPageItem = new MainPageItem();
                ShortcutEntry shortcutEntry = new ShortcutEntry();
                shortcutEntry.setLabel(context.getString(R.string.accessRecords));
                // This title row is marked checked and gets the fragment as listener; the other
                // title rows get neither.
                shortcutEntry.setChecked(true);
                shortcutEntry.setListener(mainPageFragment);
                mainPageItem.setMoreEntry(shortcutEntry);

                mainPageItem.setItemType(MainPageItemType.ITEM_TITLE);
                mainPageItem.setTitle(shortcutEntry.getLabel());
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_TITLE);

            }
        });
    }

    @Override
    public void createRecommendFunView(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MainPageItem mainPageItem = new MainPageItem();
                mainPageItem.setTitle("app_face2face");
                mainPageItem.setClickListener(mainPageFragment);
                mainPageItem.setItemType(MainPageItemType.ITEM_FUN_RECOMMEND);
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_FUN_RECOMMEND);
            }
        });
    }

    @Override
    public void createShortcut(final MainPageBusiCallback mainPageBusiCallback) {
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The resulting list holds the seven default directories, then saved shortcut
                // paths in the map's iteration order, then one blank trailing item.
                MainPageItem mainPageItem = new MainPageItem();
                List<FileItem> fileItems = new ArrayList<>();

                Map<String, Integer> labelIds = new HashMap<>();
                labelIds.put("Android", R.string.short_cut_Android);
                labelIds.put("Download", R.string.fun_download);
                labelIds.put("bluetooth", R.string.fun_bluetooth);
                labelIds.put("DCIM", R.string.short_cut_DCIM);
                labelIds.put("Movies", R.string.short_cut_Movies);
                labelIds.put("Music", R.string.short_cut_Music);
                labelIds.put("Pictures", R.string.short_cut_Pictures);
                File[] files = getDefaultShotCuts();


                for (int i = 0; i < files.length; i++) {
                    FileItem fileItem = new FileItem();
                    LogUtil.debug(TAG, "files[i].getName()=" + files[i].getName());
                    String label = files[i].getName();
                    // Known folder names are replaced by localized labels, e.g. "DCIM" gets
                    // R.string.short_cut_DCIM. Names not in the map keep the raw folder name, such
                    // as a bluetooth folder named "蓝牙".
                    if (labelIds.keySet().contains(label)) {
                        label = context.getString(labelIds.get(label).intValue());
                    }
                    fileItem.setLabel(label);
                    fileItem.setFile(files[i]);
                    fileItems.add(fileItem);
                }

                final Map<String, String> shortcutMaps = SettingsUtil.getAllShortcutVisits(context);
                Iterator<Map.Entry<String, String>> iterator = shortcutMaps.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Only the map key, a path, is used; the label is simply the last path
                    // segment.
                    File file = new File(entry.getKey());
                    FileItem fileItem = new FileItem();
                    fileItem.setLabel(file.getName());
                    fileItem.setFile(file);
                    fileItems.add(fileItem);
                }

                // This trailing item has neither a label nor a file set.
                FileItem fileItem = new FileItem();
                fileItems.add(fileItem);


                mainPageItem.setItemLongClickListener(new ShortcutClickHandler(mainPageFragment));
                mainPageItem.setFileItems(fileItems);
                mainPageItem.setItemType(MainPageItemType.ITEM_SHORT_CUT);
                mainPageItem.setTitle("item short cut");
                mainPageBusiCallback.onListItemLoaded(mainPageItem, MainPageItemType.ITEM_SHORT_CUT);
            }
        });
    }

    @Override
    public void createRollImgView(MainPageBusiCallback mainPageBusiCallback) {

    }

    /**
     * size is only a mode switch: -1 appends each entry through onListItemLoaded, and any other
     * value updates rows by entry index. For entries [empty, B, C], B and C are updated at indices
     * 1 and 2. In the -1 mode a null files throws, and createHisList's catch logs it.
     */
    private void packageHisData(RecentFiles files, int size,
                                final MainPageBusiCallback mainPageBusiCallback) throws ParseException {
        // Reset per pass so the first row of every pass shows its time label.
        latestShowTime = "";
        if (size == -1) {
            for (final RecentEntry entry : files.getEntries()) {
                if (entry.getFilePaths() == null || entry.getFilePaths().size() < 1)
                    continue;
                mainPageBusiCallback.onListItemLoaded(createHisListItem(entry),
                        MainPageItemType.ITEM_HIS);
            }
        } else {
            // 数据源更新
            if (files != null) {
                ArrayList<RecentEntry> entries = files.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    RecentEntry entry = entries.get(i);
                    if (entry.getFilePaths() == null || entry.getFilePaths().size() < 1)
                        continue;
                    // The index is the entry's position in the source list, so a skipped empty
                    // entry leaves a gap rather than shifting later rows.
                    mainPageBusiCallback.onListItemUpdateHis(i, createHisListItem(entry));
                }
            }
        }
    }

    /**
     * Last relative-time label shown in the current pass. When consecutive entries share a label
     * such as "2 hours ago", only the first cell carries it and the rest get "".
     */
    private String latestShowTime = "";

    private MainPageItem createHisListItem(final RecentEntry entry) {

        List<String> filePaths = entry.getFilePaths();
        FileInfo2 myFile = createMyFile(entry);
        MainPageItem item = new MainPageItem();
        item.setItemType(MainPageItemType.ITEM_HIS);
        FileCell fileCell = new FileCell();
        fileCell.setFile(myFile);
        String[] fileInfoHis = getHisRecordFileFrom(myFile);
        fileCell.setTitle(fileInfoHis[0]);
        fileCell.setSubtitle(fileInfoHis[1]);
        // The cell is visible only when the entry holds at most one path.
        fileCell.setVisible(filePaths.size() <= 1);
        String timeLabel = DateFormatter.formatTimeAgo(this.context,
                Long.valueOf(myFile.getAccessTime()));
        if (timeLabel.equals(latestShowTime)) {
            fileCell.setHint("");
        } else {
            latestShowTime = timeLabel;
            fileCell.setHint(timeLabel);
        }
        item.setFileCell(fileCell);
        item.setTitle(myFile.getAbsolutePath());
        return item;
    }

    /**
     * 获取历史访问文件的来源[内部存储:xxx, 外部存储:xxx, usb:xxx...]
     */
    private String[] getHisRecordFileFrom(FileInfo2 file) {
        // Returns {location text, matched storage root}. If no root occurs in the parent path,
        // both the hint and the root stay "".
        String path = file.getAbsolutePath();

        File f = new File(path);
        String parent = f.getParent();
        String hint = "";
        String matchedRoot = "";
        // The first root that appears anywhere in the parent path wins, so the order of
        // storagePaths matters when roots overlap.
        for (String root : ArchiveFormats.storagePaths) {
            if (parent.contains(root)) {// 判断存储设备的根路径
                // If a root equal to external storage contains /storage/emulated/0/DCIM/Camera,
                // the hint becomes "DCIM/Camera". A file sitting directly in the storage root gets
                // the "internal storage:root" label instead.
                if (root.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    if (parent.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        hint = context.getString(R.string.internalStorage) + ":"
                                + context.getString(R.string.rootPath);
                    } else {
                        hint = parent.replaceFirst(Pattern.quote(Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/"), "");
                    }
                } else {
                    if (parent.equals(root)) {
                        hint = context.getString(R.string.externalStorage) + ":"
                                + context.getString(R.string.rootPath);
                    } else {
                        // For other roots the root prefix plus "/" is stripped the same way, and a
                        // file directly in the root gets the external-storage root label.
                        hint = parent.replaceFirst(Pattern.quote(root + "/"), "");
                    }
                }
                matchedRoot = root;
                break;
            }
        }

        File file1 = new File(file.getAbsolutePath());

        String string = "";
        // A file that no longer exists keeps its location text, prefixed with the "does not exist"
        // string.
        if (!file1.exists()) {
            string = context.getString(R.string.fileNoExist) + "-"
                    + context.getString(R.string.accessFileLocation) + "[" + hint + "]";
        } else {

            string = context.getString(R.string.accessFileLocation) + "[" + hint + "]";

        }

        String result[] = {string, matchedRoot};

        return result;
    }

    @Override
    public void createHisList(final RecyclerView.Adapter adapter, final MainPageBusiCallback mainPageBusiCallback) {
        Activity activity = mainPageFragment.getActivity();
        // Nothing is loaded while the fragment is detached.
        if (activity == null) {
            return;
        }
        if (!SettingsUtil.isHisVisitShow(context)) {// 判断设置中是否隐藏历史文件选项
            // When history is hidden in settings, the callback is told synchronously and no load
            // is queued.
            mainPageBusiCallback.onHideHisView();
            return;
        }
        mSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    // With no adapter this is the initial fill, followed by onHisDataUpdated.
                    // Otherwise the item count only selects update mode.
                    if (adapter == null) {
                        LogUtil.debug(TAG, "mainActivityInter == " + mainActivityInter);
                        RecentFiles recentHisFiles = AccessRecords.loadHistory(context);
                        packageHisData(recentHisFiles, -1, mainPageBusiCallback);
                        mainPageBusiCallback.onHisDataUpdated();

                    } else {

                        RecentFiles recentHisFiles = AccessRecords.loadHistory(context);
                        try {
                            packageHisData(recentHisFiles, adapter.getItemCount(), mainPageBusiCallback);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only if no exception escaped above; an inner ParseException is
                    // printed and still lets this line run.
                    AccessRecords.enabled = false;
                } catch (Exception e) {

                    LogUtil.exception(TAG, e);

                }

            }
        });

    }

    private FileInfo2 createMyFile(RecentEntry fileInfo) {
        // Only the first path is used, so callers must filter out entries with no paths, as
        // packageHisData does.
        String filePath = fileInfo.getFilePaths().get(0);
        File file = new File(filePath);
        FileInfo2 myFile = new FileInfo2(file.getAbsolutePath());
        // For a missing file, File.lastModified and length return 0, so the cell shows the epoch
        // date and a zero size.
        myFile.setLastModified(DateFormatter.formatDate(new Date(file.lastModified())));
        myFile.setAbsolutePath(file.getAbsolutePath());
        myFile.setFileName(file.getName());
        myFile.setPrePath(null);
        myFile.setSubFileNum("");
        myFile.setFileSize(FileUtils.formatFileSize(file.length()));
        myFile.setDirectory(false);
        myFile.setFile(true);
        myFile.setAccessTime(String.valueOf(fileInfo.getTime()));

        return myFile;
    }

    @Override
    public boolean isDefaultShotCut(String path) {
        // 判断指定路径是否默认快捷方式

        // 获取默认存储路径：Android目录，Download目录，bluetooth目录（蓝牙目录），DCIM目录，Movies目录，Music目录，Pictures目录

        File[] defaultShotCut = getDefaultShotCuts();
        for (File tmp : defaultShotCut) {
            // This is an exact string comparison, so a path with a trailing slash or a different
            // form does not match. Calling it may also create the bluetooth folder through
            // getDefaultShotCuts.
            if (tmp.getAbsolutePath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    private File[] getDefaultShotCuts() {

        // Resolution order: use "<external>/bluetooth" if it exists, else "<external>/蓝牙" if that
        // exists, else create "<external>/bluetooth". That File is returned whether or not mkdirs
        // succeeds.
        String bluetoothPath = Environment.getExternalStorageDirectory() + File.separator
                + "bluetooth";
        File bluetooth = new File(bluetoothPath);
        if (!bluetooth.exists()) {
            bluetoothPath = Environment.getExternalStorageDirectory() + File.separator + "蓝牙";
            File tmp = new File(bluetoothPath);
            if (!tmp.exists()) {
                bluetooth.mkdirs();
            } else
                bluetooth = tmp;
        }

        // 获取默认存储路径：Android目录，Download目录，bluetooth目录（蓝牙目录），DCIM目录，Movies目录，Music目录，Pictures目录
        File[] files = {new File(Environment.getExternalStorageDirectory() + "/Android"),
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                bluetooth,
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)};
        // Order is fixed: Android, Download, bluetooth, DCIM, Movies, Music, Pictures.
        // createShortcut lists them in this order.
        return files;
    }
}
