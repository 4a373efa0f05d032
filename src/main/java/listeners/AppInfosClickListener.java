package listeners;

import android.content.pm.PackageInfo;
import android.view.View;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.AppInfosFragment;

import java.util.Map;

import adapter.AppInfoAdapter;

/**
 * The row checkbox is only visible while the row is checked, so a click on it unchecks the app:
 * the flag of its row goes back to false and its APK leaves the send list.
 */
public class AppInfosClickListener implements View.OnClickListener {

    private AppInfosFragment fragment;

    public AppInfosClickListener(AppInfosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The row's PackageInfo is the tag of the title in the same row.
        View row = (View) v.getParent();
        PackageInfo p = (PackageInfo) row.findViewById(R.id.localAppNameTV).getTag();
        AppInfoAdapter adapter = fragment.isLocalUserApp() ? fragment.getUserAppsAdapter() : fragment.getSysAppsAdapter();
        String[] keys = adapter.getKeys();
        for (Map<String, Object> map : adapter.getData()) {
            if (map.get(keys[1]) == p) {
                map.put(keys[0], false);
            }
        }
        fragment.removeCheckedAPP(p.applicationInfo.sourceDir);
        adapter.notifyDataSetChanged();
    }
}
