/*
 * Backs a list of file entries whose rows show an icon, a name, a size text and a percentage bar.
 * Whenever an item is added, the list is sorted so the largest timestamps come first. Each bar's
 * percentage comes from the item's timestamp measured against a total given at construction or
 * through setTotalSize. Clicks on the bar go to an optional listener, and the bar carries its
 * FileMeta as its tag so the handler can tell which entry was clicked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileMeta;
import com.dorlara.filemanager.view.HoriPercentProgressBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private List<FileMeta> items;
    private LayoutInflater inflater;
    private int layoutId;
    private long totalSize = 0;
    private FileItemClickListener listener;

    public FileListAdapter(Context context, int layoutId, List<FileMeta> data, long totalSize) {
        this.items = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.totalSize = totalSize;
    }

    /**
     * Re-sorts the whole list on every insert, so the new item lands at its timestamp position,
     * then refreshes the attached view.
     */
    public void addItem(FileMeta meta) {
        items.add(meta);
        //对数据排序
        Collections.sort(items, new Comparator<FileMeta>() {
            @Override
            public int compare(FileMeta o1, FileMeta o2) {
                // Larger timestamps sort first: for o1 = 5 and o2 = 9 the difference is 4, compare
                // returns 1, so o2 is placed before o1.
                long value = o2.getTimestamp() - o1.getTimestamp();
                return value > 0 ? 1 : (value == 0 ? 0 : -1);
            }
        });
        this.notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here; the caller has to refresh the list after clearing.
     */
    public void clear() {
        items.clear();
    }

    public void setListener(FileItemClickListener listener) {
        this.listener = listener;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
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
        FileViewHolder holder = null;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iconIV);
            holder.title = (TextView) convertView.findViewById(R.id.titleTV);
            holder.content = (TextView) convertView.findViewById(R.id.contentTV);
            holder.sizeBar = (HoriPercentProgressBar) convertView.findViewById(R.id.fileSizePB);
            // The listener field is read when the click happens, so a listener set after the rows
            // were created still receives clicks.
            holder.sizeBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        FileMeta meta = items.get(position);
        holder.icon.setImageResource(meta.getType());
        holder.title.setText(meta.getName());
        holder.title.setTag(meta);
        holder.title.setSelected(true);
        holder.content.setText(meta.getSize());
        // Float division avoids integer truncation: a timestamp of 250 against a totalSize of 1000
        // gives 0.25 × 100 = 25.
        int percent = (int) ((float) meta.getTimestamp() / totalSize * 100f);
        holder.sizeBar.setProgress(percent);
        holder.sizeBar.setTag(meta);
        // Selected items get the folder-style progress drawable and all others the file-style one,
        // set on every bind because the bar is recycled.
        if (meta.isSelected()) {
            holder.sizeBar.setProgressDrawable(convertView.getContext().getDrawable(R.drawable.disk_analysis_progress_percent_folder));
        } else {
            holder.sizeBar.setProgressDrawable(convertView.getContext().getDrawable(R.drawable.disk_analysis_progress_percent_file));
        }
        return convertView;
    }

    public interface FileItemClickListener {
        void onClick(View v);
    }

    class FileViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        HoriPercentProgressBar sizeBar;
    }
}
