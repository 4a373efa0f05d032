/*
 * Callbacks the main-page presenter uses to push list items and history changes into the view. The
 * fragment implements it and moves each change onto the UI thread or its handler.
 */
package com.dorlara.filemanager.fragment.mainPage.view;

import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.bean.RecentFiles;

public interface MainPageViewInter {
	
	public void onListItemLoaded(final MainPageItem listItem,MainPageItemType listItemType);
	
	public void onListItemUpdateHis(final int itemPos,MainPageItem listItem);
	
	public void onHisDataUpdated();
	
	public void onHisDataUpdated(RecentFiles accessHis);
	
	public void onHideHisView();
	
	public void clearHisData();
	
}
