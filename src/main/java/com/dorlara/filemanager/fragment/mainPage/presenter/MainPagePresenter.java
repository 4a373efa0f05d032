/*
 * Sits between the main-page fragment and the business implementation. Each create method starts a
 * business operation and passes an anonymous callback that relays results to the view interface.
 * The view must be set with setMainPageViewInter before any callback fires, because every relay
 * dereferences that field. Only the history list forwards all six callback events; the other
 * sections forward just onListItemLoaded.
 */
package com.dorlara.filemanager.fragment.mainPage.presenter;

import android.support.v7.widget.RecyclerView;

import usbstorage.UsbDevice2;

import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.bean.RecentFiles;
import com.dorlara.filemanager.fragment.mainPage.business.impl.MainPageBusiImpl;
import com.dorlara.filemanager.fragment.mainPage.business.inter.MainPageBusiCallback;
import com.dorlara.filemanager.fragment.mainPage.business.inter.MainPageBusiInter;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageViewInter;

public class MainPagePresenter{
	
	/**
	 * Starts as null and is only assigned through setMainPageViewInter; every callback below
	 * dereferences it.
	 */
	private MainPageViewInter mainPageViewInter;
	
	private MainPageBusiInter mainPageBusiInter;
	
	public MainPagePresenter(MainPageFragment mainPageFragment) {
		// The fragment's activity is passed through here, so the presenter must be built while the
		// fragment is attached, as in onCreate.
		mainPageBusiInter = new MainPageBusiImpl(mainPageFragment.getActivity(), mainPageFragment);
	}
	
	public MainPageItem addDiskItem(UsbDevice2 usbDevice) {
		return mainPageBusiInter.addDiskItem(usbDevice);
	}
	
	public void createDiskListView(MainPageFragment mainPageFragment) {
		// Only loaded items are relayed; the other callback events keep the base class's empty
		// bodies.
		mainPageBusiInter.createDiskListView(mainPageFragment,new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createFileHisTitle() {
		mainPageBusiInter.createFileHisTitle(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createFunGV() {
		mainPageBusiInter.createFunGV(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createFunTitle() {
		mainPageBusiInter.createFunTitle(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	/**
	 * The adapter comes straight from the RecyclerView and is null until the fragment's handler
	 * first attaches it.
	 */
	public void createHisList(final RecyclerView.Adapter adapter) {
		// History needs every event, so this callback overrides all six. It relays clearing,
		// hiding, row updates and both kinds of data-updated notice to the view.
		mainPageBusiInter.createHisList(adapter,new MainPageBusiCallback() {
			
			@Override
			public void clearHisData() {
				mainPageViewInter.clearHisData();
			}
			
			@Override
			public void onHideHisView() {
				mainPageViewInter.onHideHisView();
			}
			
			@Override
			public void onHisDataUpdated() {
				mainPageViewInter.onHisDataUpdated();
			}

			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem, listItemType);
			}
			
			@Override
			public void onListItemUpdateHis(int itemPos,MainPageItem listItem) {
				mainPageViewInter.onListItemUpdateHis(itemPos, listItem);
			}
			
			@Override
			public void onHisDataUpdated(RecentFiles accessHis) {
				mainPageViewInter.onHisDataUpdated(accessHis);
			}
			
		});
	}
	
	public void createRecommendFunView() {
		mainPageBusiInter.createRecommendFunView(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createRollImgView() {
		mainPageBusiInter.createRollImgView(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createShortcut() {
		mainPageBusiInter.createShortcut(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}
	
	public void createShortcutTitle() {
		mainPageBusiInter.createShortcutTitle(new MainPageBusiCallback() {
			
			@Override
			public void onListItemLoaded(MainPageItem listItem, MainPageItemType listItemType) {
				mainPageViewInter.onListItemLoaded(listItem,listItemType);
			}
			
		});
	}

	public MainPageViewInter getMainPageViewInter() {
		return mainPageViewInter;
	}

	/**
	 * Passes the check straight to the business layer; the fragment exposes it through its own
	 * isDefaultShotCut.
	 */
	public boolean isDefaultShotCut(String shortcutPath) {
		return mainPageBusiInter.isDefaultShotCut(shortcutPath);
	}

	public void setMainPageViewInter(MainPageViewInter mainPageViewInter) {
		this.mainPageViewInter = mainPageViewInter;
	}

}
