/*
 * Keeps its own copy of the row maps and binds each one to a list or grid row whose layout is
 * chosen on every call from SettingsUtil.getViewType. Views are cached in a Holder stored under
 * the R.id.tv01 tag key, and a row is inflated again when its Holder was built for the other mode.
 * A row's checked state comes from FileListView's file map when the map holds its path, and
 * otherwise from the row's own flag. Check clicks and finished thumbnails are forwarded to the
 * ActionListener. Of the row edits, only removeItem hands its change over to the main thread.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.ThumbnailLoader;
import com.dorlara.filemanager.view.FileListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.ArchiveFormats;
import app.device.SettingsUtil;

/**
 * 文件浏览列表（列表或网格）的适配器。每行的数据是一个 Map，键为 from 中的列名：
 * 路径、名称、子文件数或大小、修改时间、是否选中；依次显示到 to 中的 iv01、tv01、tv02、tv03、cb01。
 * tv01 的 tag 是绝对路径；cb01 的 tag 是 {"absPath","position"} 的 JSONObject；
 * iv01 的 tag 是 {"thumbnailIVTag": 绝对路径} 的 JSON 文本，缩略图加载完成后按它找回 ImageView。
 */
public class FileBrowserAdapter extends BaseAdapter {

    /** 列表视图 */
    public static int listMode = 0;
    /** 网格视图 */
    public static int gridMode = 1;

    private FileListView fileListView;
    private Context context;
    private List<Map<String, Object>> data;
    /**
     * Layout used in list mode only; grid mode always inflates R.layout.gridview_path_items.
     */
    private int rowLayout;
    /**
     * getView reads from and to by index 0..4, so both need at least five entries; a shorter array
     * throws on the first bind.
     */
    private String[] from;
    private int[] to;
    private boolean selectionMode;
    private ActionListener listener;
    /**
     * One loader for the adapter's whole life, shared by every row.
     */
    private ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileBrowserAdapter(FileListView fileListView, Context context, List<Map<String, Object>> data,
                              int rowLayout, String[] from, int[] to) {
        this.fileListView = fileListView;
        this.context = context;
        // The list is copied, so later edits by the caller do not change the rows without a
        // notify; setData copies the same way.
        this.data = new ArrayList<Map<String, Object>>(data);
        this.rowLayout = rowLayout;
        this.from = from;
        this.to = to;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public ActionListener getListener() {
        return listener;
    }

    public void setData(List<Map<String, Object>> data) {
        // No notifyDataSetChanged here, and none in addItem either; the caller must notify after
        // using them.
        this.data = new ArrayList<Map<String, Object>>(data);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addItem(Map<String, Object> item) {
        data.add(item);
    }

    /** 路径所在的行，没有时为 -1 */
    public int indexOfPath(String path) {
        for (int i = 0; i < data.size(); i++) {
            // A null path never matches, so it always gives -1.
            if (path != null && path.equals(data.get(i).get(from[0]))) {
                return i;
            }
        }
        return -1;
    }

    /** 删除一行；可以在工作线程里调用，列表在主线程里更新 */
    public void removeItem(int position) {
        // The row is taken now but removed later by identity, so rows added or removed before the
        // posted runnable runs do not change which row goes.
        final Map<String, Object> item = data.get(position);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                data.remove(item);
                notifyDataSetChanged();
            }
        });
    }

    public void updateItem(int position, Map<String, Object> item) {
        data.set(position, item);
        notifyDataSetChanged();
    }

    private void runOnMain(Runnable r) {
        // On the main thread the removal runs at once; otherwise it is queued on the main looper
        // and happens after removeItem returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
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

    private static class Holder {
        int mode;
        ImageView icon;
        TextView name;
        TextView info;
        TextView date;
        CheckBox check;
        TextView suffix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int mode = SettingsUtil.getViewType(context);
        // A recycled view without a Holder, or with one built for the other view mode, is replaced
        // by a fresh inflate.
        Holder holder = convertView == null ? null : (Holder) convertView.getTag(R.id.tv01);
        // Example: after a switch from list (0) to grid (1), a recycled list row has holder.mode
        // 0, so a grid cell is inflated in its place.
        if (holder == null || holder.mode != mode) {
            convertView = LayoutInflater.from(context).inflate(
                    mode == gridMode ? R.layout.gridview_path_items : rowLayout, parent, false);
            holder = new Holder();
            holder.mode = mode;
            holder.icon = (ImageView) convertView.findViewById(to[0]);
            holder.name = (TextView) convertView.findViewById(to[1]);
            holder.info = (TextView) convertView.findViewById(to[2]);
            holder.date = (TextView) convertView.findViewById(to[3]);
            holder.check = (CheckBox) convertView.findViewById(to[4]);
            holder.suffix = (TextView) convertView.findViewById(R.id.suffixTV);
            convertView.setTag(R.id.tv01, holder);
        }
        Map<String, Object> item = data.get(position);
        // String.valueOf turns a missing path into the text "null", which then serves as tag and
        // lookup key.
        final String path = String.valueOf(item.get(from[0]));
        String name = String.valueOf(item.get(from[1]));

        holder.name.setText(name);
        holder.name.setTag(path);
        // Missing info or date values show empty text instead of "null".
        holder.info.setText(item.get(from[2]) == null ? "" : String.valueOf(item.get(from[2])));
        holder.date.setText(item.get(from[3]) == null ? "" : String.valueOf(item.get(from[3])));

        // 选中状态以 FileListView 中的数据为准（全选、取消全选只改那里）
        boolean checked = Boolean.TRUE.equals(item.get(from[4]));
        // The row map's flag is used only when FileListView has no entry for this path.
        if (fileListView != null && fileListView.getFileMap() != null) {
            FileInfo2 info = fileListView.getFileMap().get(path);
            if (info != null) {
                checked = info.isChecked();
            }
        }
        // Visibility follows the adapter-wide selectionMode; rows already on screen change only
        // after they are bound again.
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(checked);
        try {
            JSONObject tag = new JSONObject();
            tag.put("absPath", path);
            tag.put("position", position);
            // position is the position at bind time; after rows are removed it can differ from the
            // row's index until the list binds again.
            holder.check.setTag(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCheckClick(v);
                }
            }
        });

        // The tag is set before loading starts, so a finished load can be matched to whichever
        // ImageView still shows this path; a recycled view takes the new path's tag.
        holder.icon.setTag(thumbnailTag(path));
        thumbnailLoader.loadThumbnail(path, holder.icon, ArchiveFormats.thumbnailDir, name, context, parent,
                holder.suffix, new ThumbnailLoader.ThumbnailCallback() {
                    @Override
                    public void onThumbnailLoaded(Bitmap bitmap, String loadedPath, ViewGroup listView) {
                        if (listener != null) {
                            // The loaded path is wrapped again in the same tag format, so it
                            // equals the icon tag of any row that now shows that path.
                            listener.onThumbnailLoaded(bitmap, thumbnailTag(loadedPath), listView);
                        }
                    }
                });
        return convertView;
    }

    /** iv01 的 tag：{"thumbnailIVTag": path} */
    private static String thumbnailTag(String path) {
        try {
            // Example: path "a.jpg" gives the JSON text {"thumbnailIVTag":"a.jpg"}.
            return new JSONObject().put("thumbnailIVTag", path).toString();
        } catch (JSONException e) {
            // On a JSON error the bare path becomes the tag; both callers build tags here, so the
            // tags still match.
            return path;
        }
    }

    public interface ActionListener {
        void onThumbnailLoaded(Bitmap bitmap, String path, ViewGroup parent);

        void onCheckClick(View v);
    }
}
