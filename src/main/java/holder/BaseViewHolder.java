/*
 * Generic RecyclerView ViewHolder that looks up child views of the item view by id. It caches each
 * view in a SparseArray so that later lookups skip findViewById, and its setters return this so
 * calls can be chained.
 */
package holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView 的通用 ViewHolder：按 id 查找并缓存子视图，提供链式的设置方法。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        // The first request for an id runs findViewById and caches the result. A missing id caches
        // null, so the search runs again on every later call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }
}
