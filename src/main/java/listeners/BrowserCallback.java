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
    public void onScrollTowardEnd() {
        // Only the first scroll toward the end hides the title; later ones are ignored until a
        // scroll toward the top shows it again.
        if (!searching) {
            searching = true;
            browser.hideSearchTitle(browser.getFileListView().getTitleLayout());
        }
    }

    @Override
    public void onScrollTowardTop(int firstVisibleItem, int firstItemTop) {
        View searchLayout = browser.getFileListView().getTitleLayout();
        // At the very top (first item 0 at offset 0) the title is hidden at once, even in the
        // middle of an animation.
        if (firstVisibleItem == 0 && firstItemTop == 0) {
            searchLayout.clearAnimation();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            // The title is shown once, on the first scroll toward the top with the first visible
            // item past 0, and that resets the flag for the next scroll toward the end.
            if (searching && firstVisibleItem > 0) {
                searching = false;
                browser.showSearchTitle(searchLayout, firstVisibleItem, firstItemTop);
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
