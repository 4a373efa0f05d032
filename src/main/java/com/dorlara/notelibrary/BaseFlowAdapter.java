/*
 * Base adapter for the note grid that supplies the view-type rule, the load-state flag, the click
 * listener fields and the footer view holder, while a subclass supplies the items, row heights and
 * binding. Only the last adapter position is typed as footer (2) and every other position as a
 * note row (1), so a subclass's getItemCount has to include one extra row for the footer.
 */
package com.dorlara.notelibrary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public abstract class BaseFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected Context context;
    /**
     * Row heights indexed like the subclass's item list; subclasses fill it and keep both lists
     * aligned.
     */
    protected List<Integer> itemHeights;
    //上拉刷新状态: 1 正在加载, 2 加载结束, 3 没有更多数据; 默认为2
    protected int loadState = 2;
    //点击事件
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;


    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.onItemLongClickListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with three notes a subclass reports 4 rows, so position 3 gets type 2 and
        // positions 0 to 2 get type 1.
        if (position + 1 == getItemCount()) {
            //最后一条
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the footer's loading text, which is shown or hidden according to loadState when it is
     * bound.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadingText;
        FooterViewHolder(View footView) {
            super(footView);
            loadingText = (TextView) footView.findViewById(R.id.tv_loading);
        }
    }

    public interface OnItemClickListener {
        /**
         * The position passed is the holder's layout position at the moment of the click.
         */
        void onItemClick(View view, int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
