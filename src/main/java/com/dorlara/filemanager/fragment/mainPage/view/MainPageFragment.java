/*
 * Fragment for the file manager's main page, shown as a four-column grid. The grid holds sections
 * such as disks, recommended functions, shortcuts and access history. It creates the presenter and
 * registers itself as the view, then asks the presenter to build each section. The resulting items
 * arrive through the view-interface callbacks, which are posted to the UI thread and added to the
 * shared list adapter. History refreshes go through a Handler: a his_data_updated message attaches
 * the adapter on first use and redraws it, and his_data_updating reloads history. The fragment
 * also registers USB OTG receivers and unregisters them in onDestroy. It handles the QR-scan,
 * settings and popup menu actions.
 */
package com.dorlara.filemanager.fragment.mainPage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import usbstorage.UsbDevice2;

import com.dorlara.QRScanner.ScannerActivity;
import com.dorlara.common.PermissionManager;
import com.dorlara.fileTransfer.ftp.client.FTPClientActivity;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.SettingsActivity;
import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.bean.RecentFiles;
import com.dorlara.filemanager.fragment.PlaceholderFragment;
import com.dorlara.filemanager.fragment.mainPage.presenter.MainPagePresenter;
import com.dorlara.filemanager.view.ClearHistoryDialog;

import listeners.MainPageImageListener;
import listeners.ScanQrMenuListener;
import listeners.UsbDeviceCallback;

import java.util.ArrayList;
import java.util.List;

import app.log.LogUtil;

import app.device.AccessRecords;
import app.device.DeviceTypeUtil;
import app.device.SettingsUtil;
import app.device.UsbOtgManager;

import adapter.MainPageListAdapter;
import adapter.MainPagerAdapter;

public class MainPageFragment extends PlaceholderFragment implements View.OnClickListener,MainPageViewInter{

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	private RecyclerView mainPageLV;
	
	private RelativeLayout main_page;

	private static String TAG=MainPageFragment.class.getSimpleName();
	
	private MainPageListAdapter mainPageAdapter;
	
	private UsbOtgManager usbOTGManager;
	
	private MainPageImageListener visitHisLVScrollListener;
	
	/**
	 * Result from the scanner activity; on success it opens the FTP client with the scanned
	 * ftp_url.
	 */
	private final int REQUEST_QR_SCAN = 100;
	
	/**
	 * Result from SettingsActivity; on success the activity re-applies its theme and recreates
	 * itself.
	 */
	private final int REQUEST_THEME = 200;
	
	/**
	 * Public, unlike his_data_updated, so code outside the fragment can post a history reload to
	 * getHandler().
	 */
	public static final int his_data_updating = 1;

	/**
	 * The adapter is built over this same list in onCreate, so the adapter and getListItemList
	 * share one list.
	 */
	private List<MainPageItem> listItemList=new ArrayList<MainPageItem>();
	
	public static MainPageFragment newInstance(int sectionNumber) {
		LogUtil.debug(TAG,"newInstance("+sectionNumber+") is called!");
		MainPageFragment fragment = new MainPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private final int his_data_updated = 0;
	
	private MainPagePresenter mainPagePresenter;

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * fragment. All history redraws pass through here.
	 */
	private Handler handler=new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case his_data_updated:
					// The adapter is built in onCreate but only attached to the RecyclerView on
					// the first history update. Until then mainPageLV.getAdapter() returns null.
					if (mainPageLV.getAdapter() == null) {
						mainPageAdapter.setCallback(visitHisLVScrollListener);
						mainPageLV.setAdapter(mainPageAdapter);
					}
					if (mainPageAdapter != null) {
						mainPageAdapter.refreshHistoryTitle();
					}
					mainPageAdapter.notifyDataSetChanged();
					break;
					
				case his_data_updating:
					// Reloads history with whatever adapter is currently attached, which may still
					// be null.
					mainPagePresenter.createHisList(mainPageLV.getAdapter());
					break;
			}
			
			return true;
		}});

	
	public MainPageFragment() {
	}

	private void showPopupMenu(){
		// Anchors the popup to the activity's action_more view; ScanQrMenuListener handles the
		// chosen entry.
		PopupMenu popup = new PopupMenu(getActivity(),getActivity().findViewById(R.id.action_more));
		Menu menu = popup.getMenu();
		getActivity().getMenuInflater().inflate(R.menu.main_page_more_popupmenu, menu);
		popup.setOnMenuItemClickListener(new ScanQrMenuListener(this));
		popup.show();
	}
	
	/**
	 * Builds the disk item through the presenter and adds it as ITEM_DISK. Unlike
	 * onListItemLoaded, this does not switch to the UI thread.
	 */
	public void addDiskItem(UsbDevice2 usbDevice) {
		LogUtil.debug(TAG, "addDiskItem is called!");
		MainPageItem listItem = mainPagePresenter.addDiskItem(usbDevice);
		mainPageAdapter.addItem(listItem,MainPageItemType.ITEM_DISK);
		mainPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void clearHisData() {
		// Posted to the UI thread so the adapter is changed only there. The null check covers
		// calls made before onCreate has built the adapter.
		getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if (mainPageAdapter != null) {
						mainPageAdapter.clearHistory();
					}
				}});
	}
	
	/**
	 * Removes the history row and then refreshes the history title, so the title reflects the
	 * smaller list.
	 */
	public void deleteListViewItem(int itemPos) {
		mainPageAdapter.removeItem(itemPos, MainPageItemType.ITEM_HIS);
		mainPageAdapter.refreshHistoryTitle();
	}
	
	public Handler getHandler() {
		return handler;
	}

	public List<MainPageItem> getListItemList() {
		return listItemList;
	}
	
	public MainPageListAdapter getMainPageAdapter() {
		return mainPageAdapter;
	}

	public RecyclerView getMainPageLV() {
		return mainPageLV;
	}

	public UsbOtgManager getUsbOTGManager() {
		return usbOTGManager;
	}
	
	public boolean isDefaultShotCut(String shortcutPath) {
		return mainPagePresenter.isDefaultShotCut(shortcutPath);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored. For REQUEST_QR_SCAN, data is read without a
		// null check.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case REQUEST_QR_SCAN:
					Intent intent = new Intent(getActivity(),FTPClientActivity.class);
					intent.putExtra("ftp_url", data.getStringExtra("ftp_url"));
					getActivity().startActivity(intent);
					break;
			}
			LogUtil.debug(TAG, "----------- recreate ------------requestCode="+requestCode);
			// This second switch runs after the first one, so a theme result recreates the
			// activity, while a QR result has already launched the FTP client.
			switch(requestCode){
				case REQUEST_THEME:
					LogUtil.debug(TAG, "----------- recreate ------------");
					MainActivity mainActivity=(MainActivity)getActivity();
					mainActivity.setTheme();
					mainActivity.recreate();
					break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		MainActivity mainActivity=(MainActivity)getActivity();
		switch(view.getId()){
			case R.id.face2faceModelRL:
				mainActivity.switchFragmentByTitle(MainPagerAdapter.section4Title);
				break;
			case R.id.appModelRL:
				mainActivity.switchFragmentByTitle(MainPagerAdapter.section3Title);
				break;
			case R.id.clearAllIV:
				// The dialog is given the adapter so that confirming can clear the rows it shows.
				// Any exception from showing the dialog is only printed.
				ClearHistoryDialog alertDialog=new ClearHistoryDialog(getActivity());
				
				alertDialog.setAdapter(mainPageAdapter);
				
				try {
					alertDialog.showWithTitle(
						getActivity().getString(R.string.clearAccessHisItems),
						R.drawable.ic_launcher
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.refreshRecordsIV:
				// Dropping any pending reload before posting a new one 10 ms later merges rapid
				// taps into a single history reload.
				handler.removeMessages(his_data_updating);
				handler.sendEmptyMessageDelayed(his_data_updating, 10);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG,"onCreate(Bundle savedInstanceState) is called!");
		LogUtil.debug(TAG, "framentID=="+getId()+",tag="+getTag());
		// The presenter is created before the view is set, and both come before any create call in
		// onCreateView, so callbacks always find a view.
		mainPagePresenter = new MainPagePresenter(this);
		mainPagePresenter.setMainPageViewInter(this);
		usbOTGManager = new UsbOtgManager(getActivity());
		usbOTGManager.setListener(new UsbDeviceCallback(this));
		// The receivers stay registered for the fragment's whole life and are unregistered in
		// onDestroy.
		usbOTGManager.registerReceivers();
		((MainActivity)getActivity()).setFragmentTag(getTag());
		
		mainPageAdapter = new MainPageListAdapter(listItemList, getActivity());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater menuInflater) {
		LogUtil.info(TAG,"------onCreateOptionsMenu is called!");
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getMenuInflater().inflate(R.menu.main_page_menu, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,Bundle savedInstanceState) {
		LogUtil.debug(TAG,
			"onCreateView(LayoutInflater inflater, "
			+ "ViewGroup container,Bundle savedInstanceState) is called!"
		);
		setHasOptionsMenu(true);
		main_page=(RelativeLayout)layoutInflater.inflate(R.layout.fragment_main_page, viewGroup, false);
		mainPageLV = (RecyclerView)main_page.findViewById(R.id.pageRV);
		// Four columns, vertical, not reversed. The adapter decides how many columns each item
		// type spans.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, OrientationHelper.VERTICAL, false);
		mainPageLV.setLayoutManager(gridLayoutManager);
		// The same listener object is both the scroll listener and, from the first history update,
		// the adapter's callback.
		visitHisLVScrollListener = new MainPageImageListener(this);
		mainPageLV.addOnScrollListener(visitHisLVScrollListener);
		AccessRecords.enabled = true;
		LogUtil.debug(
			TAG,
			"isTV=="+DeviceTypeUtil.isPureTv(getActivity())
		);
		
		// The rolling image section is built only when the debug setting is on.
		if(SettingsUtil.isDebug(getActivity())){
			mainPagePresenter.createRollImgView();
		}
		
		// If the permission is already granted the disk list is built at once; if not, the
		// callback builds it once the user grants it. Both go through MainActivity.storageGranted,
		// which also registers the receiver for the card's tree grant.
		boolean permissionGranted = PermissionManager.getInstance()
				.requestPermissionWithCallback(getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionManager.PermissionCallback() {
					@Override
					public void onPermissionGranted() {
						((MainActivity) getActivity()).storageGranted();
					}
				});
		if (permissionGranted) {
			((MainActivity) getActivity()).storageGranted();
		}
		// These sections are requested after storage handling, in this fixed sequence. Each one
		// reports its items through onListItemLoaded.
		mainPagePresenter.createRecommendFunView();
		mainPagePresenter.createFunTitle();
		mainPagePresenter.createFunGV();
		mainPagePresenter.createShortcutTitle();
		mainPagePresenter.createShortcut();
		mainPagePresenter.createFileHisTitle();
		// On the first build no adapter is attached yet, so null is passed; the first
		// his_data_updated message attaches it.
		mainPagePresenter.createHisList(mainPageLV.getAdapter());
		return main_page;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.debug(TAG,"onDestroy() is called!");
		
		if(usbOTGManager!=null){
			usbOTGManager.unregisterReceivers();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		LogUtil.debug(TAG,"----------------- onDestroyView() is called!");
	}
	
	@Override
	public void onHideHisView() {
		// Hiding history sends the same message as an update, so the adapter is attached if needed
		// and redrawn either way.
		handler.sendEmptyMessage(his_data_updated);
	}

	@Override
	public void onHisDataUpdated() {
		// Sends his_data_updated with an empty bundle; the overload below puts the access record
		// into the bundle instead.
		Message msg = handler.obtainMessage();
		msg.what = his_data_updated;
		msg.setData(new Bundle());
		handler.sendMessage(msg);
	}
	
	@Override
	public void onListItemLoaded(final MainPageItem listItem,final MainPageItemType listItemType) {
		// Every loaded item is added on the UI thread, whatever thread the business layer reports
		// from.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainPageAdapter.addItem(listItem,listItemType);
			}
			
		});
	}

	@Override
	public void onListItemUpdateHis(final int itemPos,final MainPageItem listItem) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The row is replaced first and the title refreshed after, so the title counts the
				// updated data.
				mainPageAdapter.updateHistory(itemPos, listItem);
				mainPageAdapter.refreshHistoryTitle();
			}
			
		});
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning false tells the caller this fragment does not consume the back press.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.info(TAG,
			"---- onOptionsItemSelected(MenuItem item) 被调用"
			+ "item.id=="+item.getItemId()
		);
		Intent intent = null;
		switch(item.getItemId()){
			case R.id.action_scan_qr:
				Activity mainActivity=getActivity();
				
				intent=new Intent(mainActivity,ScannerActivity.class);
				startActivityForResult(intent,REQUEST_QR_SCAN);
				break;
			case R.id.action_more:
				showPopupMenu();
				break;
			case R.id.action_settings:
				intent=new Intent(getActivity(), SettingsActivity.class);
				startActivityForResult(intent, REQUEST_THEME);
				break;
		}
		
		// Returns the superclass result even for the actions handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected() {
		LogUtil.debug(TAG,"onPageSelected() is selected!");
	}
	
	@Override
	public void onPause() {
		LogUtil.debug(TAG,"onPause() is called!");
		super.onPause();
		// Set to true here as in onCreateView, so access recording stays enabled when the fragment
		// pauses.
		AccessRecords.enabled = true;
	}
	
	@Override
	public void onResume() {
		LogUtil.debug(TAG,"onResume() is called!");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		LogUtil.debug(TAG,"onStart() is called!");
        // The section number from newInstance is read here only for logging.
        int num = getArguments().getInt(ARG_SECTION_NUMBER);
        LogUtil.debug(TAG,"num=="+num);
        super.onStart();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.debug(TAG, "----------------- 显示当前fragment");
			if (getActivity() != null) {
				getActivity().getActionBar().setTitle(getString(R.string.title_main_page));
				// mainPageLV is null until onCreateView runs, so an early visibility hint skips
				// the history reload.
				if (mainPageLV != null) {
					mainPagePresenter.createHisList(mainPageLV.getAdapter());
				}
			} else {
				LogUtil.error(TAG, "getActivity() is null !!!");
			}
		} else {
			LogUtil.debug(TAG, "----------------- 不显示当前fragment");
		}
	}
	
	public void storageGranted() {
		// Builds the disk list through the presenter; disk items arrive later through
		// onListItemLoaded.
		mainPagePresenter.createDiskListView(this);
	}
	
	public void updateHis() {
		mainPagePresenter.createHisList(mainPageLV.getAdapter());
	}

	@Override
	public void onHisDataUpdated(RecentFiles accessHis) {
		Message msg = handler.obtainMessage();
		msg.what = his_data_updated;
		Bundle bundle = new Bundle();
		// The record travels in the message bundle under the key accessHis.
		bundle.putSerializable("accessHis", accessHis);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
