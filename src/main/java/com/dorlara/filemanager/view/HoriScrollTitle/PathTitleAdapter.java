/*
 * Shows a folder path as a row of names separated by ">" items and turns a tapped name back into a
 * path string. Every ">" becomes "/" when joining, so the list [root, ">", "DCIM", ">", "Camera"]
 * reads root/DCIM/Camera. The built path and the tapped position go to an optional
 * PathChangeListener.
 */
package com.dorlara.filemanager.view.HoriScrollTitle;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import holder.BaseViewHolder;

import java.util.List;

import app.device.DensityUtils;

public class PathTitleAdapter extends BaseTitleAdapter<String> {
    private PathChangeListener listener;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor registers it.
     */
    private OnItemClickListener clickHandler = new OnItemClickListener() {
        @Override
        void onItemClick(View view, int position) {
            TextView text = (TextView) view.findViewById(R.id.item_tv_title);
            String title = text.getText().toString();
            // Taps on a separator do nothing.
            if (title.equals(">"))
                return;
            StringBuilder stringBuilder = new StringBuilder();
            // Joins items 0 to position: tapping position 2 in ["/storage", ">", "DCIM", ">",
            // "Camera"] gives "/storage/DCIM".
            for (int i = 0; i < position + 1; i++) {
                title = getItems().get(i);
                if (title.equals(">"))
                    stringBuilder.append("/");
                else
                    stringBuilder.append(title);
            }
            if (listener != null)
                listener.onPathClick(stringBuilder.toString(), position);
        }

        @Override
        void onItemLongClick(View view, int position) {
            StringBuilder stringBuilder = new StringBuilder();
            String str = "";
            // A long press joins the whole list, whatever item was pressed; position is only
            // passed along.
            for (int i = 0; i < getItemCount(); i++) {
                str = getItems().get(i);
                if (str.equals(">"))
                    stringBuilder.append("/");
                else
                    stringBuilder.append(str);
            }
            if (listener != null)
                listener.onPathLongClick(stringBuilder.toString(), position);
        }
    };

    public PathTitleAdapter(List<String> items) {
        super(R.layout.scroll_title_view_item, items);
        setOnItemClickListener(clickHandler);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, String item) {
        TextView tvTitle = (TextView) holder.getView(R.id.item_tv_title);
        // Separators are drawn gray at 12sp, names black at 20sp.
        if (item.equals(">")) {
            tvTitle.setTextColor(Color.GRAY);
            // The sp value is converted to px and then passed to setTextSize with the px unit,
            // so the size is scaled once.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(tvTitle.getContext(), 12f));
        } else {
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(tvTitle.getContext(), 20f));
        }

        holder.
                setText(R.id.item_tv_title, item).
                setImageResource(R.id.item_iv, R.drawable.ic_launcher);
    }

    /**
     * Returns the full joined path; an empty list gives an empty string.
     */
    public String getPath() {
        StringBuffer path = new StringBuffer();
        for (String item : getItems()) {
            if (item.equals(">")) {
                path.append("/");
            } else {
                path.append(item);
            }
        }
        return path.toString();
    }

    public void setListener(PathChangeListener listener) {
        this.listener = listener;
    }

    public interface PathChangeListener {
        void onPathClick(String path, int position);

        void onPathLongClick(String path, int position);
    }
}
