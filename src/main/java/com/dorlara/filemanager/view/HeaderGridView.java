/*
 * Lets a GridView show full-row header views above the items of an ordinary ListAdapter.
 * setAdapter wraps the given adapter in HeaderAdapter, which adds headerViews.size() × numColumns
 * cells before the wrapped items and shifts every later position back by that amount. In each
 * header row, the first cell puts the header view in a FullWidthLayout sized to the grid's inner
 * width, and the remaining cells are blank views. addHeaderView notifies the wrapper, so headers
 * added after setAdapter still appear.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加头部视图的 GridView：每个头部占满一整行（numColumns 个格子），
 * 头部的第一个格子显示头部视图，其余格子是同样高度的空白。
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in display order; header i fills row i of the grid.
     */
    private final List<View> headerViews = new ArrayList<View>();
    /**
     * Wrapper around the adapter last given to setAdapter; null when there is none, in which case
     * addHeaderView only records the view.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper's observer so the previous adapter stops sending change
        // events to this grid.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        // A null adapter is passed through unwrapped, so the grid ends up with no adapter.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    /** 头部格子的容器：宽度撑满整行 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the single-column width the grid offers and uses the grid's measured width
            // minus its horizontal padding, forced EXACTLY and clamped at 0 before the grid has
            // been measured.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter wrapped;
        /**
         * Relays change and invalidation events from the wrapped adapter to the grid through this
         * wrapper.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            // Positions taken by headers, with a column count below 1 treated as 1; e.g. 2 headers
            // in a 4-column grid fill positions 0..7, so wrapped item 0 is position 8.
            return headerViews.size() * Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerCells();
            return p < 0 ? null : wrapped.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            return p < 0 ? -1 : wrapped.getItemId(p);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCells();
            return p >= 0 && wrapped.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // One type more than the wrapped adapter; header cells report IGNORE_ITEM_VIEW_TYPE,
            // so the grid never recycles them.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCells();
            return p < 0 ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - headerCells();
            if (p >= 0) {
                return wrapped.getView(p, convertView, parent);
            }
            // Header index is position / columns; e.g. with 3 columns, position 4 belongs to
            // header 1, and 4 % 3 = 1 makes it a blank cell.
            int columns = Math.max(getNumColumns(), 1);
            View header = headerViews.get(position / columns);
            if (position % columns == 0) {
                FullWidthLayout container = new FullWidthLayout(getContext());
                // A view can have only one parent, and each call builds a new container, so the
                // header is detached from any earlier container first.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                container.addView(header);
                return container;
            }
            // 同一行的其余格子：与头部一样高的空白
            View blank = new View(getContext());
            // Uses the header's last laid-out height, which is 0 until the header has been laid
            // out.
            blank.setMinimumHeight(header.getHeight());
            return blank;
        }
    }
}
