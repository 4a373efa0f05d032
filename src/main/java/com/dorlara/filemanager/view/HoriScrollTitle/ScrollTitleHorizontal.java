/*
 * Horizontal RecyclerView that shows the current folder path through a PathTitleAdapter and keeps
 * its last item in view. appendTitle and removeLastItem step one folder deeper or back by adding
 * or removing a name with its ">" separator, while setPath and selectPath rebuild the whole row
 * from an absolute path. Click callbacks are handed to the adapter by
 * setScrollTitleAdapterCallback.
 */
package com.dorlara.filemanager.view.HoriScrollTitle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import app.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ScrollTitleHorizontal extends RecyclerView {
    private static String TAG = "ScrollTitleHorizontal";
    private List<String> items = new ArrayList<>();
    private PathTitleAdapter adapter;

    public ScrollTitleHorizontal(Context context) {
        super(context);
        init();
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
        // The items field is already set here, since field initializers run right after super();
        // the adapter is given this same list, so both hold one set of items.
        setData(items);
    }

    private void setData(List<String> items) {
        adapter = new PathTitleAdapter(items);
        setAdapter(adapter);
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public ScrollTitleHorizontal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTitleHorizontal(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 往最后面追加路径名称
     * @param item
     */
    public void appendTitle(String item) {
        if (TextUtils.isEmpty(item))
            return;
        // No separator goes before the first item, so the row never starts with ">".
        if (adapter.getItemCount() != 0)
            adapter.addItem(">");
        adapter.addItem(item);
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public void selectPath(String absolutePath, String rootPath) {
        String path = adapter.getPath();
        // If the current joined path contains the target, the view is still rebuilt from the target
        // path, since a substring match does not tell how many levels to pop.
        if (path.contains(absolutePath)) {
            setPath(absolutePath, rootPath);
        } else {
            setPath(absolutePath, rootPath);
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 移除最后一个路径
     */
    public void removeLastItem() {
        // Needs at least two items; the last name and the separator before it are removed
        // together, e.g. [root, ">", "DCIM"] becomes [root].
        if (adapter.getItemCount() < 2) {
            Log.e("trace", "没有项目了，ItemCount=" + adapter.getItemCount());
            return;
        }
        adapter.removeItem(adapter.getItemCount() - 1);
        adapter.removeItem(adapter.getItemCount() - 1);
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public void setPath(String absolutePath, String rootPath) {
        LogUtil.info(TAG, "content=" + absolutePath);
        LogUtil.info(TAG, "rootPath=" + rootPath);
        // Only a leading rootPath is removed. Empty pieces from
        // leading or doubled slashes are skipped below.
        String names = absolutePath.startsWith(rootPath) ? absolutePath.substring(rootPath.length()) : absolutePath;
        adapter.getItems().clear();
        // Clearing the list directly bypasses the adapter, so the RecyclerView must be told before
        // items are added again.
        adapter.notifyDataSetChanged();
        adapter.addItem(rootPath);
        String split[] = names.split("/");
        for (String name : split) {
            if (TextUtils.isEmpty(name))
                continue;
            adapter.addItem(">");
            adapter.addItem(name);
        }
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public void setScrollTitleAdapterCallback(PathTitleAdapter.PathChangeListener listener) {
        if (adapter != null)
            adapter.setListener(listener);
    }
}
