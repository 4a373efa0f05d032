/*
 * Renders each map row of the sort dialog into R.layout.sort_item, looking the views up on every
 * bind. Boolean.TRUE.equals counts a missing or non-Boolean value as false, so such a row shows
 * unchecked and descending.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import java.util.List;
import java.util.Map;

/**
 * 排序对话框的行：单选按钮（"checkBox"）、排序方式（"sortType"）、升降序箭头（"isAscending"）。
 */
public class SortAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept, so changes to its maps appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> data;

    public SortAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        // String.valueOf shows a missing sortType as the text "null".
        Map<String, Object> item = data.get(position);
        ((RadioButton) convertView.findViewById(R.id.sortRB)).setChecked(Boolean.TRUE.equals(item.get("checkBox")));
        ((TextView) convertView.findViewById(R.id.sortTypeTV)).setText(String.valueOf(item.get("sortType")));
        ((ImageView) convertView.findViewById(R.id.sortIV)).setImageResource(
                Boolean.TRUE.equals(item.get("isAscending")) ? R.drawable.sort_ascending : R.drawable.sort_descending);
        return convertView;
    }
}
