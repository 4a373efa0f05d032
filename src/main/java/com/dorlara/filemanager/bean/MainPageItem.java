/*
 * One row of the main page list, carrying a type tag plus every kind of payload a row might need:
 * a file cell, a function grid list, a shortcut entry, file items, a disk device and several
 * listeners. Setters never check the type, so any payload can be set on any row and unset payloads
 * stay null. Code that reads a row must pick the payload that matches getItemType.
 */
package com.dorlara.filemanager.bean;

import android.view.View;

import java.util.List;

import adapter.FunGridAdapter;
import adapter.OnItemClickListener;
import adapter.ShortcutAdapter;

/**
 * 主页列表项数据模型
 * <p>
 * 多种类型的数据统一封装到一个模型中，
 * 通过 itemType 区分渲染方式。
 *
 * @see MainPageItemType
 */
public class MainPageItem {

    private MainPageItemType itemType;
    private String title;

    /**
     * Four listener fields of different interfaces; a FunctionMenu can be stored in
     * itemClickListener because it implements FunGridAdapter.FunItemClickListener.
     */
    private OnItemClickListener binder;
    private View.OnClickListener clickListener;
    private FunGridAdapter.FunItemClickListener itemClickListener;
    private ShortcutAdapter.ShortcutItemClickListener itemLongClickListener;

    private FileCell fileCell;

    /**
     * Has the element type that FunctionMenu.buildItems returns, so that list can be stored here
     * directly.
     */
    private List<FunctionItem> functionItems;

    private ShortcutEntry moreEntry;

    private List<FileItem> fileItems;

    /**
     * The setter keeps the caller's DiskDevice reference, so later changes to that object show
     * through this row.
     */
    private DiskDevice diskDevice;

    public DiskDevice getDiskDevice() {
        return diskDevice;
    }

    public OnItemClickListener getBinder() {
        return binder;
    }

    public List<FileItem> getFileItems() {
        return fileItems;
    }

    public List<FunctionItem> getFunctionItems() {
        return functionItems;
    }

    public FunGridAdapter.FunItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public FileCell getFileCell() {
        return fileCell;
    }

    public String getTitle() {
        return title;
    }

    public ShortcutEntry getMoreEntry() {
        return moreEntry;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public ShortcutAdapter.ShortcutItemClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    /**
     * Read to decide how the row renders; null until setItemType is called, since the field has no
     * default.
     */
    public MainPageItemType getItemType() {
        return itemType;
    }

    public void setDiskDevice(DiskDevice diskDevice) {
        this.diskDevice = diskDevice;
    }

    public void setBinder(OnItemClickListener binder) {
        this.binder = binder;
    }

    public void setFileItems(List<FileItem> fileItems) {
        this.fileItems = fileItems;
    }

    public void setFunctionItems(List<FunctionItem> functionItems) {
        this.functionItems = functionItems;
    }

    public void setItemClickListener(FunGridAdapter.FunItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFileCell(FileCell fileCell) {
        this.fileCell = fileCell;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMoreEntry(ShortcutEntry moreEntry) {
        this.moreEntry = moreEntry;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongClickListener(ShortcutAdapter.ShortcutItemClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setItemType(MainPageItemType itemType) {
        this.itemType = itemType;
    }
}
