package com.dorlara.filemanager.bean;

/**
 * 主页列表项类型枚举
 *
 * @see MainPageItem
 */
public enum MainPageItemType {
    /** 标题区域 */
    ITEM_TITLE,
    
    /** 磁盘区域 */
    ITEM_DISK,
    
    /** 推荐功能区域 */
    ITEM_FUN_RECOMMEND,
    
    /** 功能网格区域 */
    ITEM_FUN_GRID,
    
    /** 快捷方式区域 */
    ITEM_SHORT_CUT,
    
    /** 最近访问区域 */
    ITEM_HIS
}
