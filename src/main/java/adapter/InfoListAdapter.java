/*
 * Shows key/value pairs as rows made of a bullet view, a key title and a value text, reusing row
 * views through a holder stored in each view's tag.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.KeyValueItem;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    private List<KeyValueItem> items;
    private LayoutInflater inflater;
    private int layoutId;

    public InfoListAdapter(Context context, int layoutId, List<KeyValueItem> data) {
        this.items = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoViewHolder holder = null;
        if (convertView == null) {
            holder = new InfoViewHolder();
            // Inflated without a parent, so the inflater does not apply layout params from the
            // row's root element.
            convertView = inflater.inflate(this.layoutId, null);
            // Kept as a plain View because only its visibility is ever changed.
            holder.circle = convertView.findViewById(R.id.circleV);
            holder.title = (TextView) convertView.findViewById(R.id.titleTV);
            holder.content = (TextView) convertView.findViewById(R.id.contentTV);
            convertView.setTag(holder);
        } else {
            holder = (InfoViewHolder) convertView.getTag();
        }

        KeyValueItem item = items.get(position);
        // A row with an empty key hides both the bullet and the title, leaving only the value;
        // visibility is set in both branches because a recycled view may carry the previous row's
        // state.
        if (TextUtils.isEmpty(item.getKey())) {
            holder.circle.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.circle.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
        }

        holder.title.setText(item.getKey());
        holder.content.setText(item.getValue());
        return convertView;
    }

    class InfoViewHolder {
        View circle;
        public TextView title;
        public TextView content;
    }
}
