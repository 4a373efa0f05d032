package listeners;

import android.widget.AbsListView;

import com.dorlara.filemanager.fragment.AppInfosFragment;

/**
 * Scroll listener of the app grid; the grid needs nothing done while it scrolls.
 */
public class AppsScrollListener implements AbsListView.OnScrollListener {

    private AppInfosFragment fragment;

    public AppsScrollListener(AppInfosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
