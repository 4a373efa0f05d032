/*
 * Binds installed-package rows, each held in a map, to recycled row views with a selection
 * checkbox, an app icon and a label. The caller supplies map keys and view ids in a fixed order:
 * keys give the checked flag, the PackageInfo and the label text, and viewIds give the checkbox,
 * icon and title views. Each bind shows a placeholder icon first and then asks a lazily created
 * ThumbnailLoader for the real one, which a callback applies only if a view with the matching tag
 * is still found; release() clears that loader's cache.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ThumbnailLoader;
import com.dorlara.filemanager.fragment.AppInfosFragment;

import java.util.List;
import java.util.Map;

import app.device.ArchiveFormats;
import listeners.AppInfosClickListener;

public class AppInfoAdapter extends BaseAdapter {

    private Context context = null;
    protected List<Map<String, Object>> data = null;
    protected LayoutInflater inflater = null;
    protected int layoutId = 0;
    /**
     * Order matters: index 0 names the Boolean checked flag, 1 the PackageInfo and 2 the label
     * text, and getView reads all three.
     */
    protected String[] keys = null;
    protected int[] viewIds = null;
    private ThumbnailLoader iconLoader;
    private AppViewHolder viewHolder;
    private AppInfosFragment fragment;

    public AppInfoAdapter(AppInfosFragment fragment, int layoutId,
                          List<Map<String, Object>> data, String[] keys, int[] viewIds) {
        this.fragment = fragment;
        context = fragment.getActivity();
        this.data = data;
        this.inflater = LayoutInflater.from((Activity) context);
        this.layoutId = layoutId;
        this.keys = keys;
        this.viewIds = viewIds;
    }

    /**
     * Does nothing if no row has been bound yet, because the loader is only created on the first
     * getView call.
     */
    public void release() {
        if (iconLoader != null) {
            iconLoader.clearCache();
        }
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public String[] getKeys() {
        return keys;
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
            convertView = inflater.inflate(layoutId, null);
            viewHolder = new AppViewHolder();
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(viewIds[0]);
            // The click listener is attached once, when the row view is inflated, and stays with
            // the view as it is recycled for other positions.
            viewHolder.checkBox.setOnClickListener(new AppInfosClickListener(
                    fragment));
            viewHolder.icon = (ImageView) convertView.findViewById(viewIds[1]);
            viewHolder.title = (TextView) convertView.findViewById(viewIds[2]);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }
        if (iconLoader == null) {
            iconLoader = new ThumbnailLoader();
        }

        Map<String, ?> map = data.get(position);
        // This value is unboxed below, so the entry under keys[0] must be a non-null Boolean.
        Boolean isChecked = (Boolean) map.get(keys[0]);

        viewHolder.checkBox.setChecked(isChecked);
        if (isChecked.booleanValue()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        PackageInfo p = (PackageInfo) map.get(keys[1]);

        ApplicationInfo info = p.applicationInfo;
        // The placeholder keeps a recycled row from showing the previous app's icon while loading;
        // the package-name tag marks which app this ImageView now shows.
        viewHolder.icon.setImageResource(R.drawable.fragment_title_ic_launcher_new);
        viewHolder.icon.setTag(info.packageName);
        iconLoader.loadAppIcon(info, viewHolder.icon,
                ArchiveFormats.thumbnailDir, context, parent, map.get(keys[2]).toString(), new ThumbnailLoader.ThumbnailCallback() {
                    @Override
                    public void onThumbnailLoaded(Bitmap bitmap, String path, ViewGroup parent) {
                        // The target is found by tag within the list instead of being held
                        // directly, so if the row was rebound meanwhile nothing matches and the
                        // bitmap is dropped; the tag is cleared after use.
                        ImageView image = (ImageView) parent.findViewWithTag(path);

                        if (image != null) {
                            image.setImageBitmap(bitmap);
                            image.setTag("");
                        }
                    }
                });

        viewHolder.title.setText(map.get(keys[2]).toString());
        viewHolder.title.setTag(p);

        return convertView;
    }

    public class AppViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView title;
    }
}
