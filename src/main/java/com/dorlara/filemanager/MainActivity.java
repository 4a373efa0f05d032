/*
 * Hosts the file manager's paged screens in a ViewPager driven by MainPagerAdapter. Pages ask for
 * one another by title, and this class looks the page up and switches to it. Startup runs through
 * setUpViewAndData and then initView2, which build the adapter once and may jump straight to a
 * folder passed in the launching intent. A background thread starts a DirectoryWatcher, and
 * refreshHandler collapses its add and remove events into one delayed refresh of the main page's
 * history. Storage permission, the removable card's tree grant through the system picker,
 * double-press exit and a broadcast receiver registered after storage is granted are handled here
 * too.
 */
package com.dorlara.filemanager;

import app.watch.DirectoryWatcher;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.dorlara.common.CustomActivity;
import com.dorlara.common.PermissionManager;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;
import com.dorlara.filemanager.fragment.Face2FaceFragment;
import com.dorlara.filemanager.fragment.FileBrowserFragment;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.view.CircleStatusView;

import app.contract.MainActivityInter;
import app.fileaction.StorageListProvider;
import app.log.LogUtil;
import app.device.AccessRecords;
import app.device.ArchiveFormats;
import app.device.DensityUtils;
import app.device.FileObserverHelper;
import app.device.SettingsUtil;
import storage.SdCardUtils;
import adapter.MainPagerAdapter;
import listeners.MainPagerChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

public class MainActivity extends CustomActivity {
    private static String TAG=MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Maps a fragment index, parsed from the last colon-separated part of a tag, to the full tag;
     * filled by setFragmentTag.
     */
    private Map<Integer, String> fragmentTags = new Hashtable<>();
    private MainActivityInter mainActivityInter;
    /**
     * Set on the first back press that reaches the exit check and cleared about 2 seconds later,
     * so a second press inside that window exits.
     */
    private boolean backPressed=false;
    private CircleStatusView rootCSV;
    /**
     * Assigned on the thread started by initFileMonitor, so it stays null until that thread gets
     * that far.
     */
    private DirectoryWatcher fileMonitor;
    /**
     * Set in onDestroy under the activity's lock; the watcher thread checks it under the same lock
     * before starting the watcher.
     */
    private boolean destroyed = false;
    private MainPagerAdapter pagerAdapter;
    /**
     * Non-null once storageGranted has run; while it is set, later storageGranted calls return
     * early.
     */
    private MainActivityBroadcastReceiver broadcastReceiver;
    /**
     * Folder to open on startup; empty means none. initView2 consumes it and resets it to empty.
     */
    private String gotoPath = "";
    /**
     * Handles message 10, posted by notifyFileChanged, and refreshes the main page's history only
     * while that page is the one the user sees; otherwise the event is dropped.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10) {
                LogUtil.debug(TAG, "--------------- refresh his ");
                int index = pagerAdapter.positionOf(MainPagerAdapter.mainTitle);
                // The cast assumes the page titled mainTitle is a MainPageFragment.
                MainPageFragment mpf = (MainPageFragment) pagerAdapter.getItem(index);
                if (mpf.getUserVisibleHint()) {
                    mpf.updateHis();
                }
            }
            return false;
        }
    });

    @Override
    protected void setUpViewAndData() {
        DensityUtils.init();
        // When the debug setting is on, the screen stays on while this activity's window is shown.
        if(SettingsUtil.isDebug(this)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        LogUtil.init(this);
        LogUtil.debug(TAG, "-------- onCreate() is called!"+ Environment.getExternalStorageDirectory().getAbsolutePath());
        LogUtil.debug(TAG, "BuildConfig.VERSION_NAME==" + BuildConfig.VERSION_NAME);
        ArchiveFormats.ensureThumbnailDir(this);
        // A provider set before startup is kept; otherwise a StorageListProvider becomes the
        // default.
        if (mainActivityInter == null) {
            setMainActivityInter(new StorageListProvider());
        }

        // The layout must be set before the findViewById call, and initView2 needs the viewPager
        // found here.
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.pager);
        initView2();
    }

    private void initView2() {
        LogUtil.debug(TAG, "initView() is called!");
        initFileMonitor();
        // Intent extras are read only when either field is empty, so paths stored by onNewIntent
        // win while both are filled; a missing extra comes back as null, which TextUtils.isEmpty
        // treats as empty.
        if(TextUtils.isEmpty(gotoPath)||TextUtils.isEmpty(rootPath)) {
            gotoPath = getIntent().getStringExtra("gotoPath");
            rootPath = getIntent().getStringExtra("rootPath");
        }
        LogUtil.debug(TAG, "rootPath=" + rootPath + ",gotoPath==" + gotoPath);
        LogUtil.debug(TAG, "mViewPager===" + viewPager);
        // The offscreen limit, adapter, status dots and page listener are set up only once; later
        // calls reuse them.
        if (pagerAdapter == null) {
            // Keeping up to three pages on each side of the current one alive lets fragments keep
            // their state while the user swipes.
            viewPager.setOffscreenPageLimit(3);
            pagerAdapter = new MainPagerAdapter(this, getFragmentManager(), rootPath, gotoPath);
            // Set up the ViewPager with the sections adapter.
            viewPager.setAdapter(pagerAdapter);
            rootCSV = (CircleStatusView) findViewById(R.id.circleStatusView);
            // One dot per page, so the indicator matches the adapter's page count.
            rootCSV.setCircleCount(pagerAdapter.getCount());
            viewPager.addOnPageChangeListener(new MainPagerChangeListener(this));
        }
        // Both values are needed to open a folder; if either is empty, nothing is opened and
        // neither value is cleared.
        if (!TextUtils.isEmpty(gotoPath)&&!TextUtils.isEmpty(rootPath)) {
            openFileList(gotoPath, rootPath);
            // the paths are consumed once, so they are cleared here and in the intent
            gotoPath="";
            rootPath="";
            getIntent().putExtra("gotoPath","");
            getIntent().putExtra("rootPath","");
        }
    }

    @Override
    public void onBackPressed() {
        // The page being shown gets the back press first; if its onBackPressed returns true, the
        // press is consumed and the exit check is skipped.
        if (viewPager != null && pagerAdapter != null) {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()).onBackPressed()) {
                return;
            }
        }
        boolean shouldExit=shouldExitApp();
        if(shouldExit) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false on a first press, after showing a hint and starting a thread that clears the
     * flag 2000 ms later, and true on a second press before that reset. For example, presses at 0
     * ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the hint twice.
     */
    private boolean shouldExitApp(){
        if(!backPressed){
            backPressed =true;
            showToastShort(getString(R.string.press_again));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        backPressed =false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Setup runs on a new thread and finishes after this method returns. A removal enables
     * AccessRecords and an addition records its path, and both then schedule a refresh through
     * notifyFileChanged. FileObserverHelper adds its default paths first, and the ignored and
     * observed paths are set before startWatching.
     */
    private void initFileMonitor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileObserverHelper.addDefaultPaths(getBaseContext());
                // The watcher is built with the external storage directory, while the roots it
                // actually watches come from setRootPaths below.
                fileMonitor = new DirectoryWatcher(getBaseContext(), Environment.getExternalStorageDirectory().getAbsolutePath());
                fileMonitor.setListener(new DirectoryWatcher.Listener() {

                    @Override
                    public void onFileRemoved(String path) {
                        AccessRecords.enabled = true;
                        notifyFileChanged();
                    }

                    @Override
                    public void fileAdded(String path) {
                        AccessRecords.addRecord(getApplicationContext(), path);
                        notifyFileChanged();
                    }
                });
                String[] ignoredFiles = FileObserverHelper.getIgnoredPaths(getBaseContext()).toArray(new String[]{});
                fileMonitor.setIgnoredFiles(ignoredFiles);
                String[] observedFiles = FileObserverHelper.getObservedPaths(getBaseContext()).toArray(new String[]{});
                fileMonitor.setRootPaths(observedFiles);
                synchronized (MainActivity.this) {
                    if (destroyed) {
                        return;
                    }
                    fileMonitor.startWatching();
                }
            }
        }).start();
    }

    public CircleStatusView getCircleStatusView() {
        return rootCSV;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public void switchFragment(int position) {
        viewPager.setCurrentItem(position);
    }


    public void changeTitle(int position) {
        LogUtil.debug(TAG, "changeTitle(" + position + ") is called!");
        // The action bar title is the adapter's page title for the given position.
        getActionBar().setTitle(pagerAdapter.getPageTitle(position));
    }

    /**
     * Switches to the page titled section4Title first and then hands it the paths; the cast
     * assumes that page is a Face2FaceFragment.
     */
    public void sendFiles(ArrayList<String> files) {
        int f2ffFragmentPos = pagerAdapter.positionOf(MainPagerAdapter.section4Title);
        switchFragment(f2ffFragmentPos);
        Face2FaceFragment f2ff = (Face2FaceFragment) pagerAdapter.getItem(f2ffFragmentPos);
        LogUtil.debug(TAG, "f2ff==" + f2ff);
        f2ff.setSendPaths(files);
    }

    /**
     * Uses the part after the last colon as the key; for example, "a:b:3" stores the whole tag
     * under index 3. A tag with no colon is parsed whole, and a last part that is not an integer
     * makes Integer.valueOf throw NumberFormatException.
     */
    public void setFragmentTag(String fragmentTag) {
        String[] fragmentTagArr = fragmentTag.split(":");
        int fragmentIndex = Integer.valueOf(fragmentTagArr[fragmentTagArr.length - 1]);
        fragmentTags.put(fragmentIndex, fragmentTag);
    }

    public MainActivityInter getMainActivityInter() {
        return mainActivityInter;
    }

    public void setMainActivityInter(MainActivityInter mainActivityInter) {
        this.mainActivityInter = mainActivityInter;
    }

    public MainPagerAdapter getmSectionsPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Points the page titled section1Title, cast to FileBrowserFragment, at the folder and its
     * root, then shows that page; openMediaFileList follows the same steps with a media type.
     */
    public void openFileList(String path, String rootPath) {
        int browserPos = pagerAdapter.positionOf(MainPagerAdapter.section1Title);
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) pagerAdapter.getItem(browserPos);
        fileBrowserFragment.setSdcardpath(path, rootPath);
        switchFragment(browserPos);
    }

    public void openMediaFileList(String mediaType) {
        int browserPos = pagerAdapter.positionOf(MainPagerAdapter.section1Title);
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) pagerAdapter.getItem(browserPos);
        fileBrowserFragment.openMediaFileList(mediaType);
        switchFragment(browserPos);
    }

    /**
     * Unlike openFileList, this does not switch pages; the file goes to the browser page whichever
     * page is shown.
     */
    public void openFile(File file) {
        int browserPos = pagerAdapter.positionOf(MainPagerAdapter.section1Title);
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) pagerAdapter.getItem(browserPos);
        fileBrowserFragment.openFile(file);
    }

    /**
     * Runs its setup only while broadcastReceiver is null. It lists storage paths, where an
     * IOException is only printed, tells the main page that storage is available, and finally
     * registers the receiver for MainActivityBroadcastReceiver.ACTION.
     */
    public void storageGranted() {
        Log.d(TAG, "storageGranted() is called!");
        if (broadcastReceiver != null) {
            return;
        }
        try {
            ArchiveFormats.listStoragePaths(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int mainPagePos = pagerAdapter.positionOf(MainPagerAdapter.mainTitle);
        MainPageFragment mpf = (MainPageFragment) pagerAdapter.getItem(mainPagePos);
        mpf.storageGranted();
        broadcastReceiver = new MainActivityBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivityBroadcastReceiver.ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Delegates to PermissionManager for the storage permission set and returns what
     * requestPermissionWithCallback reports; the grant result comes back through
     * onRequestPermissionsResult below.
     */
    public boolean storageRequest(PermissionManager.PermissionCallback callback) {
        return PermissionManager.getInstance().requestPermissionWithCallback(this, PermissionManager.STORAGE_PERMISSIONS,callback);
    }

    public void createMakeUpBG() {
        System.currentTimeMillis();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only the picker result for request code 42, the code used in
        // requestExternalStoragePermission, is handled here; every result still reaches the super
        // call.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = null;
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = resultData.getData();
                final String uriPath = treeUri.getPath();
                // The chosen tree must be a volume root, whose path ends in a colon, and must not
                // be the primary volume; any other choice shows a hint and reopens the picker.
                if (!":".equals(uriPath.substring(uriPath.length() - 1)) || uriPath.contains("primary")) {
                    showToastLong(getString(R.string.select_ext_sdcard_root));
                    requestExternalStoragePermission();
                } else {
                    SdCardUtils.grantAccess(this, treeUri);
                    if (Build.VERSION.SDK_INT >= 19) {
                        try {
                            grantUriPermission(getPackageName(), treeUri,
                                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (IllegalArgumentException e) {
                            // If the persistable flag is rejected, the grant is retried with read
                            // access only; a SecurityException is just logged and the steps
                            // continue.
                            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException se) {
                            Log.e("", se.toString());
                        }
                    }

                    // takePersistableUriPermission accepts only the read and write bits, so the
                    // flags returned with the result are masked to those before the grant is
                    // persisted.
                    int takeFlags = resultData.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    showToastLong(getString(R.string.obtained_external_sdcard_permission));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }
    public void requestExternalStoragePermission() {
        // Choose a directory using the system's file picker.

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets onActivityResult keep the grant beyond this process's
        // lifetime.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, 42);
    }


    public void removeObserverLocation(String location) {
        fileMonitor.stopWatch(location);
    }

    /**
     * Debounces refreshes: any pending message 10 is dropped and a new one is posted 1000 ms
     * ahead, so a burst of file events gives one history refresh a second after the last event.
     */
    public void notifyFileChanged() {
        refreshHandler.removeMessages(10);
        refreshHandler.sendEmptyMessageDelayed(10, 1000);
    }

    private String rootPath = "";


    public void gobackMainFragment() {
        switchFragmentByTitle(MainPagerAdapter.mainTitle);
    }

    public void switchFragmentByTitle(String title) {
        LogUtil.debug(TAG, "switchFragmentByTitle(String title) is called!title=" + title);

        // The position comes from the adapter's title lookup; the switch then goes through
        // switchFragment.
        int position = pagerAdapter.positionOf(title);
        switchFragment(position);
    }

    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "onPause() is called!");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy() is called!");
        // fileMonitor can still be null here if the watcher thread has not yet assigned it.
        synchronized (this) {
            destroyed = true;
            if (fileMonitor != null) {
                fileMonitor.stopWatching();
            }
        }
        // With random themes on, a new theme flag from 0 to 15 is stored each time the activity is
        // destroyed.
        if(SettingsUtil.isThemeRandom(this)){
            Random random=new Random();
            int flag=random.nextInt(16);
            LogUtil.debug(TAG,"flag=="+flag);
            SettingsUtil.setThemeFlag(getBaseContext(),flag);
        }
        // Pending refresh messages are dropped so that no history refresh runs after the activity
        // is gone.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        // The receiver registered once in storageGranted lives until the activity is destroyed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume() is called!");
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG,"savedInstanceState=="+savedInstanceState);
        // Dropping the saved fragment state before super.onCreate stops the system from restoring
        // old fragments, so the adapter builds its pages fresh.
        if(savedInstanceState!=null){
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void restartApp() {
        LogUtil.debug(TAG, "应用被回收重启");
        // Sends the user back through WelcomeActivity and finishes this activity.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A folder passed by a notification is opened at once when the pages already exist.
        gotoPath = intent.getStringExtra("gotoPath");
        rootPath = intent.getStringExtra("rootPath");
        LogUtil.debug(TAG, " onNewIntent  rootPath=" + rootPath + ",gotoPath==" + gotoPath);
        if (pagerAdapter != null && !TextUtils.isEmpty(gotoPath) && !TextUtils.isEmpty(rootPath)) {
            openFileList(gotoPath, rootPath);
        }
        // A key_home_action extra of 1 triggers restartApp; a missing extra reads as 0.
        int keyHomeAction = intent.getIntExtra("key_home_action", 0);
        if(keyHomeAction==1){
            restartApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go on to PermissionManager, with the storage permission's display string as the
        // label.
        PermissionManager.getInstance().onRequestPermissionsResult(MainActivity.this,requestCode,grantResults,getString(R.string.storage_permission));
    }



}
