/*
 * Lists the device's installed packages in a grid, split into user apps and system apps by the
 * FLAG_SYSTEM bit. From the grid the user can tick packages and send their APKs, save one APK to a
 * chosen folder, or share this app's own APK. When the fragment becomes visible, a background
 * thread fills both package lists once and builds the user adapter. Building an adapter posts a
 * message to the handler, which sets the grid's adapter and plays the show animation. Ticked
 * packages are kept as APK source paths in checkedApps, and each change to that list refreshes the
 * send menu item's title and badge.
 */
package com.dorlara.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.AppSubTitleView;
import com.dorlara.filemanager.view.PasteFilesDialog;
import com.dorlara.filemanager.view.FileSelectDialog;

import adapter.AppInfoAdapter;

import app.device.ArchiveFormats;
import app.device.FileUtils;

import app.log.LogUtil;

import app.ui.TitledActivityDialog;

import listeners.AppInfoLongClickListener;
import listeners.AppTypeSwitchListener;
import listeners.AppsItemClickListener;
import listeners.AppsScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.provider.FileUriHelper;

/**
 * 加载并显示本地用户应用程序和系统应用程序。
 */
public class AppInfosFragment extends PlaceholderFragment {
    private static String TAG = AppInfosFragment.class.getName();
    private View rootView;
    private GridView localAppGV;
    private ArrayList<PackageInfo> userApps = new ArrayList<PackageInfo>();
    private ArrayList<PackageInfo> sysApps = new ArrayList<PackageInfo>();
    /**
     * Holds the sourceDir path of each ticked package; addCheckedAPP keeps entries unique, and the
     * send action hands a copy of this list to MainActivity.
     */
    private ArrayList<String> checkedApps = new ArrayList<String>();
    /**
     * The grid shows only one of these at a time, chosen by isLocalUserApp; each is built lazily
     * from userApps or sysApps.
     */
    private AppInfoAdapter userAppsAdapter,sysAppsAdapter;
    private ProgressBar appDataLoadingPb;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Starts true, so the user-app list is the first one shown.
     */
    private boolean isLocalUserApp = true;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Set in onCreateOptionsMenu; showMenu and changeSendView read both, so they must not run
     * before the menu has been created.
     */
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * Runs on the handler's thread after the user adapter is built; it returns early while the
     * views do not exist yet, e.g. before onCreateView.
     */
    private void updateView() {
        if(appDataLoadingPb == null || localAppGV == null) {
          return;
        }
        appDataLoadingPb.setVisibility(View.GONE);
        localAppGV.setAdapter(isLocalUserApp ? userAppsAdapter : sysAppsAdapter);
        Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.local_apps_show);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            	 // The grid is made visible when the animation starts, so it appears even if it
            	 // was hidden while data loaded.
            	 localAppGV.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	localAppGV.clearAnimation();
            }
        });
        localAppGV.startAnimation(showAnim);
    }
    /**
     * 加载本地应用程序的列表数据
     * @return 
     */
    public synchronized boolean loadData() {
    	userApps.clear();
    	sysApps.clear();
    	Activity activity = getActivity();
      PackageManager packageManager = activity.getPackageManager();
      List<PackageInfo> packages = packageManager.getInstalledPackages(0);
      LogUtil.debug(TAG,"packages.size()="+packages.size());
      for(int i = 0;i < packages.size();i++) {
        PackageInfo packageInfo = packages.get(i);
        // A clear FLAG_SYSTEM bit puts the package in the user list, a set bit in the system
        // list, so every package lands in exactly one list.
        int flag = ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags;
        if( flag == 0){//用户应用
            userApps.add(packageInfo);
        }else {//系统应用
           sysApps.add(packageInfo);
        }
      }
        // Returns true on every path; a failure inside PackageManager would throw instead.
        return true;
    }
    /**
     * Builds one row map per package, in the same order as appsInfo: keys[0] maps to false
     * (unchecked), keys[1] to the PackageInfo, keys[2] to its label. keys needs at least three
     * entries. For two packages the result holds two maps, each starting unchecked.
     */
    public List<Map<String, Object>> getMainAdapterData(PackageManager packageManager,String[] keys,ArrayList<PackageInfo> appsInfo) {
         int length = appsInfo.size();
        PackageInfo[] packages = new PackageInfo[length];
        String[] appsName = new String[appsInfo.size()];
        for(int i = 0;i < appsInfo.size();i++) {
           PackageInfo packageInfo = appsInfo.get(i);
            ApplicationInfo info = packageInfo.applicationInfo ;
            packages[i] = packageInfo;
            // Labels are loaded first, because loadLabel goes through PackageManager for each
            // package.
            appsName[i] = info.loadLabel(packageManager).toString();
        }
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(keys[0], false);//是否被选中
            map.put(keys[1], packages[i]);//应用信息
            map.put(keys[2], appsName[i]);//文本内容
            dataList.add(map);
        }
        return dataList;
    }
  /* 更新并显示选中文件的数量 */
  private void changeSendView() {
    // menu must already be set by onCreateOptionsMenu, or this call throws.
    MenuItem menuItem = menu.findItem(R.id.action_local_app_send);
    String menuTitle =  checkedApps.size() == 0?
            getActivity().getString(R.string.action_send):
                    (getActivity().getString(R.string.action_send)+"("+checkedApps.size()+")");
    if (menuItem != null) {
      menuItem.setTitle(menuTitle);
      // The send item's action view must contain appNumTV, which acts as a count badge.
      TextView appNumTV = (TextView)menuItem.getActionView().findViewById(R.id.appNumTV);
      appNumTV.setText(String.valueOf(checkedApps.size()));
      Animation animationI = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_add_btn_anim);
      // The badge is animated and shown only while at least one app is checked; at zero it is
      // hidden.
      if(checkedApps.size() > 0) {
        appNumTV.startAnimation(animationI);
        appNumTV.setVisibility(View.VISIBLE);
      }else {
        appNumTV.setVisibility(View.GONE);
      }
    }
  }
    /**
     * 为用户应用程序创建Adapter对象
     * @param isRenew 是否需要强制更新AppInfoAdapter的数据
     */
    private synchronized void initUserAppData(boolean isRenew) {
        // Without isRenew an existing adapter is kept, so showing the page again does not rebuild
        // it.
        if(userAppsAdapter != null && !isRenew)  return;
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        String[] arrKey = new String[3];
        // The three keys come from string resources and are shared with the adapter, which exposes
        // them through getKeys for uncheckedALLapps.
        arrKey[0] = activity.getString(R.string.checkBox);
        arrKey[1] = activity.getString(R.string.imgId);
        arrKey[2] = activity.getString(R.string.textCon);
        List<Map<String, Object>> dataList = getMainAdapterData(packageManager,arrKey,userApps);
        // The view ids match the keys by position: checkbox, icon, name.
        userAppsAdapter = new AppInfoAdapter(this, R.layout.gridview_local_app_items, dataList, arrKey, new int[]{
                R.id.localAppCB, R.id.localAppIconIV, R.id.localAppNameTV
        });
        // Posting a message makes updateView run on the handler's looper, even when this method
        // runs on the loading thread started in setUserVisibleHint.
        handler.sendEmptyMessage(R.id.local_app_data_load_ok);
    }
    /**
     * 添加选中的APP,并更新当前显示内容，当前内容选中仅能做为发送
     * @param sourceDir APP的APK的路径
     */
    public void addCheckedAPP(String sourceDir) {
      // A path that is already checked is ignored, so the badge count is not raised twice.
      if(checkedApps.contains(sourceDir)) {
        return;
      }
      checkedApps.add(sourceDir);
      changeSendView();
    }
    public ProgressBar getAppDataLoadingPb() {
        return appDataLoadingPb;
    }
    public GridView getLocalAppGV() {
        return localAppGV;
    }
    public AppInfoAdapter getSysAppsAdapter() {
        return sysAppsAdapter;
    }
    public AppInfoAdapter getUserAppsAdapter() {
        return userAppsAdapter;
    }
    /** 保存APK文件 */
   public void saveAPK2Local(final String sourceDir,final String appName) {
        // Opens a folder picker rooted at external storage; the chosen folder receives a copy of
        // the APK.
        FileSelectDialog fsd = new TitledActivityDialog(getActivity(), Environment.getExternalStorageDirectory().getPath());
        fsd.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
            @Override
            public void onSelected(String selectedPath) {
                try {
                    PasteFilesDialog pasteFilesDialog = new PasteFilesDialog(getActivity());
                    // The copy is named after the app label plus ".apk", e.g. an app labelled
                    // Notes becomes Notes.apk.
                    pasteFilesDialog.setPaths(sourceDir, selectedPath, appName+".apk");
                    pasteFilesDialog.showWithTitle(getActivity().getString(R.string.apk_getting),R.drawable.ic_launcher);
                    pasteFilesDialog.startPaste();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        fsd.show3();
    }
   /**
    * 分享我的APP的APK给其他人
    * @param context 上下文
    * @param path APK的路径
    */
    public void shareMyApp(Context context, String path) {
    	 Intent intent = new Intent(Intent.ACTION_SEND);
    	 File file = new File(path);
    	 intent.setType("*/*");
    	 intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
    	 Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUriHelper.getUriForFile(getActivity(),file) : Uri.fromFile(file);
    	 intent.putExtra(Intent.EXTRA_STREAM,uri);
    	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 // The chooser title joins the share string, the app name and the "to" string with single
    	 // spaces.
    	 context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)+" "+getActivity().getString(R.string.app_name)+
                 " " +context.getString(R.string.to)));
     }
    /**
     * Writes the package's name, version, install and update times and install location to the
     * debug log.
     */
    private void showAppInfosLog(PackageInfo packageInfo) {
        LogUtil.debug(TAG,"packageInfo.packageName=="+packageInfo.packageName
                +",packageInfo.versionName="+packageInfo.versionName+"，"+
                "packageInfo.versionCode="+packageInfo.versionCode+
                ",packageInfo.firstInstallTime="+packageInfo.firstInstallTime+
                ",packageInfo.lastUpdateTime=="+packageInfo.lastUpdateTime+
                ",packageInfo.installLocation=="+packageInfo.installLocation);
    }
    /**
     * 移除选中的APP,并更新当前显示内容，当前内容选中仅能做为发送
     * @param sourceDir APP的APK的路径
     */
    public void removeCheckedAPP(String sourceDir) {
      LogUtil.debug(TAG,"removeCheckedAPP(String sourceDir) is called!"+checkedApps.size());
      // Removing a path that is not in the list leaves the list unchanged, but the badge is
      // refreshed either way.
      if(checkedApps.size() > 0) {
        checkedApps.remove(sourceDir);
      }
      
      changeSendView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      LogUtil.debug(TAG,"----------------  onCreateView is called!");
      // Without this call onCreateOptionsMenu would not run, and menu would stay unset.
      setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_local_app_infos, container, false);
        localAppGV = (GridView) rootView.findViewById(R.id.localAppGV);
        localAppGV.setOnItemClickListener(new AppsItemClickListener(this));//设置有选中事件
        localAppGV.setOnItemLongClickListener(new AppInfoLongClickListener(this));
        localAppGV.setOnScrollListener(new AppsScrollListener(AppInfosFragment.this));
        appDataLoadingPb = (ProgressBar) rootView.findViewById(R.id.appDataLoadingPb);
        AppSubTitleView appSubTitleView = (AppSubTitleView) rootView.findViewById(R.id.titleLL);
        // Title index 0 is user apps and index 1 is system apps; AppTypeSwitchListener gets the
        // fragment so it can switch lists.
        appSubTitleView.setTitles(new String[]{getActivity().getString(R.string.userApps),getActivity().getString(R.string.sysApps)});
        appSubTitleView.setAppSubTitleViewCallback(new AppTypeSwitchListener(this));
        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              // The icon cache folder is deleted together with the cached icons inside it.
              File file = new File( ArchiveFormats.thumbnailDir+"/appIcons");
              FileUtils.deleteFile(file.getPath(), null);//清理图标缓存
              // The reload runs synchronously on the main thread, so this call and the
              // setRefreshing(false) below bracket the whole rebuild.
              swipe_refresh_layout.setRefreshing(true);
                    // Both lists are refilled, but only the adapter for the visible category is
                    // rebuilt; the other keeps its old rows until it is rebuilt with isRenew.
                    loadData();
                    if(isLocalUserApp){
                        // The old adapter is released before a new one replaces it.
                        if(userAppsAdapter != null)
                          userAppsAdapter.release();
                        initUserAppData(true);
                    }else {
                        if(sysAppsAdapter != null)
                          sysAppsAdapter.release();
                        loadSysAppsData(true);
                    }
               // Rebuilt rows start unchecked, so the stored paths and the badge are cleared to
               // match.
               uncheckedALLapps();
              swipe_refresh_layout.setRefreshing(false);
            }
        });
      return rootView;
    }

    /**
     * 加载系统应用程序
     * @return
     */
    public synchronized boolean loadSysAppsData(boolean isRenew) {
        if(sysAppsAdapter == null || isRenew) {
            Activity activity = getActivity();
            PackageManager packageManager = activity.getPackageManager();
            String[] arrKey = new String[3];
            arrKey[0] = activity.getString(R.string.checkBox);
            arrKey[1] = activity.getString(R.string.imgId);
            arrKey[2] = activity.getString(R.string.textCon);
            List<Map<String, Object>> dataList = getMainAdapterData(packageManager,arrKey,sysApps);
            sysAppsAdapter = new AppInfoAdapter(this, R.layout.gridview_local_app_items, dataList, arrKey, new int[]{
                    R.id.localAppCB, R.id.localAppIconIV, R.id.localAppNameTV
            });
        }
        handler.sendEmptyMessage(R.id.sys_apps_data_load_ok);
        return true;
    }
    /**加载并显示系统应用程序**/
    private void updateSysAppsView() {
        if(localAppGV == null)   return;
        appDataLoadingPb.setVisibility(View.GONE);
        localAppGV.setVisibility(View.VISIBLE);
        localAppGV.setAdapter(sysAppsAdapter);
       Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.local_apps_show);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                localAppGV.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                localAppGV.clearAnimation();
            }
        });
        localAppGV.startAnimation(showAnim);
    }
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; messages posted from the loading thread are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.local_app_data_load_ok://显示用户安装应用程序
                    updateView();
                    break;
                case R.id.sys_apps_data_load_ok://显示系统安装应用程序
                    updateSysAppsView();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; here it does
            // nothing.
            return false;
        }
    });
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG,"--------- onCreate(Bundle savedInstanceState) is called!");
    }
    /**
     * 是否显示用户安装程序
     * @return 是否显示用户安装程序
     */
    public boolean isLocalUserApp() {
        return isLocalUserApp;
    }
    /**
     * 设置是否显示用户安装程序
     * @param localUserApp
     */
    public void setLocalUserApp(boolean localUserApp) {
        isLocalUserApp = localUserApp;
    }

    /**
     * 设置为不选状态
     */
    public void uncheckedALLapps(){
      if(sysAppsAdapter != null) {
        List<Map<String, Object>> sysAppData = sysAppsAdapter.getData();
        for(Map<String, Object> map:sysAppData) {
          map.put(sysAppsAdapter.getKeys()[0],false);
        }
        sysAppsAdapter.notifyDataSetChanged();
      }
      if(userAppsAdapter != null) {
        List<Map<String, Object>> userAppData = userAppsAdapter.getData();
        for(Map<String, Object> map:userAppData) {
          map.put(userAppsAdapter.getKeys()[0],false);
        }
        userAppsAdapter.notifyDataSetChanged();
      }
      checkedApps.clear();
      changeSendView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity is null while detached, so loading starts only when the page is visible and
        // attached.
        if (isVisibleToUser && getActivity() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Package lists are loaded only when both are empty, which on a normal device
                    // means the first time; later visits reuse them.
                    if(userApps.size() == 0 && sysApps.size() == 0) {
                        // The progress bar belongs to the view hierarchy, so it is shown through
                        // runOnUiThread rather than from this thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (appDataLoadingPb != null) {
                                    appDataLoadingPb.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        loadData();
                    }
                    // Builds the user adapter only once; the posted message then lets updateView
                    // show whichever list isLocalUserApp selects.
                    initUserAppData(false);
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        LogUtil.debug(TAG,  " onStart() is called!");
        // getArguments is null unless the fragment was made through newInstance, so other
        // construction paths would throw here.
        int sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        LogUtil.debug(TAG,"num=="+sectionNum);
        super.onStart();
    }

    public static AppInfosFragment newInstance(int sectionNumber) {
        AppInfosFragment fragment = new AppInfosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

 /* 页面被选中时的回调 */
  @Override
  public void onPageSelected() {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
          }
        });
  }
  /* 创建选项菜单 */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    LogUtil.info(TAG,"------onCreateOptionsMenu is called!");
    // Turns off the action bar's custom view while this page's menu is shown.
    getActivity().getActionBar().setDisplayShowCustomEnabled(false);
    this.menu = menu;
    this.menuInflater = inflater;
    showMenu();
  }
  /* 显示菜单选项 */
  public void showMenu(){
    menu.clear();
   menuInflater.inflate(R.menu.local_app_menu, menu);
    MenuItem send = menu.findItem(R.id.action_local_app_send);
    MenuItemCompat.setShowAsAction(send,MenuItem.SHOW_AS_ACTION_ALWAYS);
    final MenuItem finalSend = send;
    // The send item uses a custom action view, which does not trigger onOptionsItemSelected by
    // itself, so its click is forwarded there.
    send.getActionView()
            .setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v){ onOptionsItemSelected(finalSend);
              }
            });
    MenuItem shareMyself = menu.findItem(R.id.action_share_myself);
    MenuItemCompat.setShowAsAction(shareMyself,MenuItem.SHOW_AS_ACTION_ALWAYS);
    // Brings the freshly inflated send item in line with the current number of checked apps.
    changeSendView();
  }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 返回主界面
     */
    @Override
    public boolean onBackPressed() {
        MainActivity activity = (MainActivity) getActivity();
      activity.gobackMainFragment();
        // Returning true marks the back press as handled after MainActivity goes back to its main
        // fragment.
        return true;
    }

    /* 菜单上事件监听 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity activity = (MainActivity)getActivity();
        switch (item.getItemId()){
          case R.id.action_share_myself://分享我
            try {
              // The app's own APK path comes from its ApplicationInfo.sourceDir;
              // NameNotFoundException and other failures are only printed.
              shareMyApp(activity,activity.getPackageManager().getApplicationInfo(activity.getPackageName(),0).sourceDir);
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
            case R.id.action_local_app_send: /* 发送安装包 */
              // Sending nothing is refused with a short toast, and the checks stay as they are.
              if(checkedApps.size() < 1){
                activity.showToastShort(
                        getActivity().getString(R.string.select_apps_send));
              } else {
                ((MainActivity)getActivity()).sendFiles((ArrayList<String>) checkedApps.clone());
                uncheckedALLapps();
              }
              // The send case returns true directly; the share case breaks and falls through to
              // the superclass.
              return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
