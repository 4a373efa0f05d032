/*
 * Base RecyclerView adapter that inflates one item layout for every row, leaves filling the row to
 * the subclass's bindItem, and reports taps and long presses to a single listener by adapter
 * position. addItem and removeItem change the list and send the matching insert or remove notice,
 * so rows animate instead of rebinding everything.
 */
package com.dorlara.filemanager.view.HoriScrollTitle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTitleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Replaced by the constructor's list, so the adapter and its caller share one list; changes
     * made to it directly need their own notify call.
     */
    private List<T> items = new ArrayList<>();
    private int itemLayoutRes;
    private OnItemClickListener clickListener;

    public BaseTitleAdapter(int itemLayoutRes, List<T> items) {
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
    }

    public void addItem(T t) {
        items.add(t);
        notifyItemInserted(items.size() - 1);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        bindItem(holder, items.get(position));
        // Listeners are attached only if one is set when the row binds; a listener set later
        // reaches only rows bound after that.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it stays correct after removals
                    // without a rebind.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(view, currentPosition);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = holder.getAdapterPosition();
                    if (clickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                        clickListener.onItemLongClick(view, currentPosition);
                        // Returning true consumes the long press, so no tap follows it.
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
    }


    /**
     * 把items[position]的数据取出来，并填充到Holder中
     *
     * @param holder
     * @param item
     */
    protected abstract void bindItem(BaseViewHolder holder, T item);

    public void removeItem(int position) {
        // position must be within the list, or List.remove throws before any notice is sent.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public static abstract class OnItemClickListener {
        /**
         * Package-private, so only classes in this package can implement it.
         */
        abstract void onItemClick(View view, int position);

        abstract void onItemLongClick(View view, int position);
    }

}
