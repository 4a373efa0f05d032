package listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.fragment.FileBrowserFragment;
import com.dorlara.filemanager.view.FileListView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件浏览窗口回调
 */
public class BrowserCallback implements FileListView.FileListListener {
    private boolean searching = false;
    private FileBrowserFragment browser;
    private MainActivity activity;

    public BrowserCallback(FileBrowserFragment browser, MainActivity activity) {
        this.browser = browser;
        this.activity = activity;
    }

    @Override
    public void showThumbnail(final Bitmap bitmap, final String json, final ViewGroup viewGroup) {
        // Thumbnails may be delivered off the UI thread, so the view lookup and bitmap update are
        // posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    // The tag is matched against the re-serialized JSON text, so the view's tag
                    // must have been set to the same serialized form.
                    String path = object.toString();
                    ImageView iv = (ImageView) viewGroup.findViewWithTag(path);
                    if (iv != null) {
                        iv.setImageBitmap(bitmap);
                        // Clearing the tag stops a later bitmap for the same path from finding
                        // this view again.
                        iv.setTag("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onSelectionStarted() {
        browser.showCheckedMenu();
    }

    @Override
    public void onListRefreshed() {
        // Only the first refresh of a search hides the title; later refreshes are ignored until a
        // count arrives.
        if (!searching) {
            searching = true;
            browser.hideSearchTitle(browser.getFileListView().getTitleLayout());
        }
    }

    @Override
    public void onCountUpdated(int currentCount, int totalCount) {
        View searchLayout = browser.getFileListView().getTitleLayout();
        // With nothing listed and nothing counted, the title is hidden at once, even in the middle
        // of an animation.
        if (currentCount == 0 && totalCount == 0) {
            searchLayout.clearAnimation();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            // The title is shown once per search, on the first update with a positive count, and
            // that resets the flag for the next refresh.
            if (searching && currentCount > 0) {
                searching = false;
                browser.showSearchTitle(searchLayout, currentCount, totalCount);
            }
        }
    }

    @Override
    public void openFile(File file) {
        browser.openFile(file);
    }

    @Override
    public void onSelectionChanged() {
        browser.changeTitleCheckbox();
    }

    @Override
    public void onAllSelectionChanged(boolean isAllSelected) {
        browser.showUncheckedMenu(isAllSelected);
    }
}
