package listeners;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

import com.dorlara.filemanager.fragment.AppInfosFragment;

import java.util.Map;

import adapter.AppInfoAdapter;

/**
 * A tap on an app flips its checked flag (keys[0]) and adds or removes its APK path
 * (keys[1] is the PackageInfo) in the fragment's send list.
 */
public class AppsItemClickListener implements AdapterView.OnItemClickListener {

    private AppInfosFragment fragment;

    public AppsItemClickListener(AppInfosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfoAdapter adapter = (AppInfoAdapter) parent.getAdapter();
        Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
        String[] keys = adapter.getKeys();
        boolean checked = !(Boolean) map.get(keys[0]);
        map.put(keys[0], checked);
        PackageInfo p = (PackageInfo) map.get(keys[1]);
        if (checked) {
            fragment.addCheckedAPP(p.applicationInfo.sourceDir);
        } else {
            fragment.removeCheckedAPP(p.applicationInfo.sourceDir);
        }
        adapter.notifyDataSetChanged();
    }
}
