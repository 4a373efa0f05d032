/*
 * A RecyclerView that lays out note items in a two-column vertical staggered grid and passes
 * insert, remove, refresh, count and listener calls on to a NoteFlowAdapter. The adapter is
 * created only in setData, so setData has to run before any other public method, since each of
 * them goes through the adapter. The list given to setData is held by both this view and the
 * adapter, and the adapter's insertItem and removeItem change that same list.
 */
package com.dorlara.notelibrary;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import java.util.ArrayList;

import note.NoteItem;

public class BaseFlow extends RecyclerView {

    /**
     * Replaced by the list passed to setData; the adapter keeps a reference to that same list.
     */
    private ArrayList<NoteItem> items=new ArrayList<NoteItem>();
    private NoteFlowAdapter adapter;

    public BaseFlow(Context context) {
        super(context);
        init();
    }

    public BaseFlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFlow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    /**
     * Position clamping and the matching random height are handled by NoteFlowAdapter.insertItem.
     */
    public void addItem(int pos,NoteItem item){
        adapter.insertItem(pos,item);
    }

    public void removeItem(int pos){
        adapter.removeItem(pos);
    }

    /**
     * Only redraws the row; the caller must already have changed the NoteItem at that position, as
     * the rename dialog does.
     */
    public void updateItem(int pos){
        adapter.notifyItemChanged(pos);
    }

    /**
     * Includes the footer row, so with three notes this returns 4.
     */
    public int getCount(){
        return adapter.getItemCount();
    }

    /**
     * Installs the grid layout manager, a new adapter over the given list and the default item
     * animator, replacing any earlier adapter and its random row heights.
     */
    public void setData(ArrayList<NoteItem> objects){
        items=objects;
        //设置布局管理器
        setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        //设置适配器
        adapter=new NoteFlowAdapter(getContext(),items);
        //设置动画
        setItemAnimator(new DefaultItemAnimator());
        setAdapter(adapter);
    }

    /**
     * Listeners are stored on the current adapter, so they must be set again after every setData
     * call.
     */
    public void setOnItemClickListener(BaseFlowAdapter.OnItemClickListener listener){
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(BaseFlowAdapter.OnItemLongClickListener listener){
        adapter.setOnItemLongClickListener(listener);
    }

}
