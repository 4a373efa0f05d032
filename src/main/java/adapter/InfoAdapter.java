/*
 * Binds ContactItem fields to settings rows through a ViewHolder kept in each row's tag. Every
 * text, visibility and selected state is set again on each bind, so recycled rows carry nothing
 * over. addItem, removeItem and setItem change the shared list in place and refresh the list at
 * once.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ContactItem;

import java.util.List;

/**
 * Settings rows: index key in a circle, title, content text; a row marked selected shows a radio
 * image whose selected state is the item's expanded flag.
 */
public class InfoAdapter extends BaseAdapter {

    /**
     * The caller's list is kept, not copied, so the caller's own edits show at the next refresh.
     */
    private List<ContactItem> items;
    private LayoutInflater inflater;
    private int layoutId;

    public InfoAdapter(Context context, int layoutId, List<ContactItem> data) {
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

    public void addItem(ContactItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes by index; an index outside the list throws IndexOutOfBoundsException.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setItem(int position, ContactItem item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.indexKey = (TextView) convertView.findViewById(R.id.indexKeyTV);
            holder.title = (TextView) convertView.findViewById(R.id.titleTV);
            holder.content = (TextView) convertView.findViewById(R.id.contentTV);
            holder.radio = (ImageView) convertView.findViewById(R.id.radioBtnIV);
            convertView.setTag(holder);
        } else {
            // Every view this adapter inflates gets a ViewHolder, so a recycled view's tag is
            // always one.
            holder = (ViewHolder) convertView.getTag();
        }
        ContactItem item = items.get(position);
        holder.indexKey.setText(item.getIndexKey());
        holder.title.setText(item.getName());
        holder.content.setText(item.getSortKey());
        // An empty or null sort key hides contentTV.
        holder.content.setVisibility(TextUtils.isEmpty(item.getSortKey()) ? View.GONE : View.VISIBLE);
        holder.radio.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        // Set even while the radio is hidden, so a recycled row never keeps the previous row's
        // state.
        holder.radio.setSelected(item.isExpanded());
        return convertView;
    }

    static class ViewHolder {
        TextView indexKey;
        TextView title;
        TextView content;
        ImageView radio;
    }
}
