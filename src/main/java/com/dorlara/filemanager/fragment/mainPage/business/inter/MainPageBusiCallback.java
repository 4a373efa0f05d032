/*
 * Optional listener that business code uses to report main-page events (list items loaded, history
 * rows updated, history cleared or hidden). Every method is a no-op, so callers override only the
 * events they need.
 */
package com.dorlara.filemanager.fragment.mainPage.business.inter;

import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.bean.RecentFiles;

public abstract class MainPageBusiCallback {
	
	public void onListItemLoaded(final MainPageItem listItem,MainPageItemType listItemType){}
	
	public void onListItemUpdateHis(final int itemPos,MainPageItem listItem){}
	
	public void onHisDataUpdated(){}
	
	public void onHisDataUpdated(RecentFiles accessHis){}
	
	public void onHideHisView(){}
	
	public void clearHisData(){}

}
