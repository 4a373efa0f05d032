/*
 * Business operations that build each section of the main page. Each create method takes a
 * callback and reports the items it produces through it. Two other methods handle USB disks and
 * default shortcuts. The presenter holds this contract and hands in callbacks that forward results
 * to the view.
 */
package com.dorlara.filemanager.fragment.mainPage.business.inter;

import android.support.v7.widget.RecyclerView;

import usbstorage.UsbDevice2;

import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

public interface MainPageBusiInter {
	
	public void createRollImgView(MainPageBusiCallback callback);
	
	public void createDiskListView(MainPageFragment mainPageFragment,MainPageBusiCallback callback);
	
	public void createHisList(final RecyclerView.Adapter adapter,MainPageBusiCallback callback);
	
	public void createFileHisTitle(MainPageBusiCallback callback);
	
	public void createShortcut(MainPageBusiCallback callback);
	
	public void createShortcutTitle(MainPageBusiCallback callback);
	
	public void createRecommendFunView(MainPageBusiCallback callback);
	
	public void createFunTitle(MainPageBusiCallback callback);
	
	public void createFunGV(MainPageBusiCallback callback);
	
	/**
	 * Builds and returns the list item for one USB device. It uses no callback, so the caller adds
	 * the result to the list itself.
	 */
	public MainPageItem addDiskItem(UsbDevice2 usbDevice);
	
	public boolean isDefaultShotCut(String shortcutPath);

}
