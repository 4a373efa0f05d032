/*
 * Holds back file thumbnails while a file list is scrolling and shows them once it settles, and
 * turns list scrolling into toward-top and toward-end signals for the list's listener. Thumbnails
 * that arrive while the list is idle are drawn at once; otherwise they wait in two maps keyed by
 * path until the idle state flushes them. On idle it also stores the first visible row and its
 * offset in the view's scroll-position array and highlights the selected row again.
 */
package listeners;

import adapter.FileBrowserAdapter;
import android.graphics.Bitmap;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.dorlara.filemanager.view.FileListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListImageListener implements FileBrowserAdapter.ActionListener {

    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Pending thumbnails by path; a second bitmap for the same path before a flush replaces the
     * first. groupCache holds the matching container under the same key.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private HashMap<String, ViewGroup> groupCache = new HashMap<>();
    private FileListView fileListView;

    public FileListImageListener(FileListView fileListView) {
        super();
        this.fileListView = fileListView;
        ViewConfiguration vc = ViewConfiguration.get(fileListView.getContext());
        // Field initializers run before the constructor body wherever they appear, so touchSlop is
        // set here after its 0 initializer, and scrollListener is already built when it is
        // attached on the next line.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
        fileListView.getListView().setOnScrollListener(scrollListener);
    }

    private int touchSlop = 0;
    /**
     * First visible index and its child's top from the previous onScroll, used to tell the scroll
     * direction.
     */
    private int firstVisibleItem = 0;
    private int lastScrollTop = 0;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            FileListView.FileListListener listener = fileListView.getListener();
            // When the list reaches the last item, onScrollTowardEnd is sent on every state change,
            // not only on idle.
            if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
                if (listener != null) {
                    listener.onScrollTowardEnd();
                }
            }
            if (view.getFirstVisiblePosition() == 0) {
                View firstVisibleItemView = view.getChildAt(0);
                if (listener != null && firstVisibleItemView != null) {
                    listener.onScrollTowardTop(0, firstVisibleItemView.getTop());
                }
            }
            switch (newState) {

                case SCROLL_STATE_FLING:
                    scrollState = SCROLL_STATE_FLING;
                    break;
                case SCROLL_STATE_IDLE:
                    scrollState = SCROLL_STATE_IDLE;
                    // The flush comes after scrollState is set back to idle, so thumbnails
                    // arriving from now on are drawn directly.
                    flushPendingImages();
                    // 保存滚动坐标
                    AbsListView lv = fileListView.getListView();
                    int pos = view.getFirstVisiblePosition(); // position is the first visible item
                    if (lv != null) {
                        View v = lv.getChildAt(0);
                        // top is the pixel offset of the first child; slots 0 and 1 of the
                        // scroll-position array get the index and this offset.
                        int top = (v == null) ? 0 : v.getTop();
                        int[] lastPosition = fileListView.getScrollPosition();
                        lastPosition[0] = pos;
                        lastPosition[1] = top;
                    }
                    int curPos = fileListView.getSelectedPosition();
                    fileListView.highlightItem(curPos);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    scrollState = SCROLL_STATE_TOUCH_SCROLL;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            FileListView.FileListListener listener = fileListView.getListener();
            AbsListView lv = fileListView.getListView();
            if (lv.getChildAt(0) != null) {
                int scrollTop = lv.getChildAt(0).getTop();
                // A higher first index means content moved up, which sends onScrollTowardEnd. A
                // lower one sends onScrollTowardTop with the new top.
                if (firstVisibleItem != FileListImageListener.this.firstVisibleItem) { // first visible item changed
                    // Example: the first index moving from 3 to 5 sends onScrollTowardEnd, and
                    // moving from 5 to 3 sends onScrollTowardTop(3, top).
                    if (firstVisibleItem > FileListImageListener.this.firstVisibleItem) {
                        if (listener != null) {
                            listener.onScrollTowardEnd();
                        }
                    } else {
                        if (listener != null) {
                            listener.onScrollTowardTop(firstVisibleItem, scrollTop);
                        }
                    }
                    lastScrollTop = scrollTop;
                } else { // same first visible item, compare its offset
                    // Same first item: moving down reports the offset at once, while moving up
                    // beyond touchSlop sends onScrollTowardEnd.
                    if (scrollTop > lastScrollTop) {
                        if (listener != null) {
                            listener.onScrollTowardTop(firstVisibleItem, scrollTop);
                        }
                    } else {
                        // Example with touchSlop 16: a top going from 0 to -10 sends nothing,
                        // while 0 to -20 sends onScrollTowardEnd. lastScrollTop is updated either
                        // way, so small upward steps each under touchSlop never add up to a
                        // signal.
                        if (scrollTop < lastScrollTop && Math.abs(scrollTop - lastScrollTop) > touchSlop) {
                            if (listener != null) {
                                listener.onScrollTowardEnd();
                            }
                        }
                    }
                    lastScrollTop = scrollTop;
                }
                FileListImageListener.this.firstVisibleItem = firstVisibleItem;
            }
        }
    };



    /**
     * Draws every pending thumbnail through the file list view and empties both maps; it is
     * synchronized with the methods that fill them, so no entry is added mid-flush.
     */
    public synchronized void flushPendingImages() {
        for( Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            String path = entry.getKey();
            fileListView.showThumbnail( entry.getValue(), path, groupCache.get(path));
        }
        bitmapCache.clear();
        groupCache.clear();
    }

    @Override
    public synchronized void onThumbnailLoaded( Bitmap bitmap, String path, ViewGroup docGroup) {
        // Only idle draws at once; fling and touch scroll defer the image until the next flush.
        if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
            fileListView.showThumbnail( bitmap, path, docGroup);
        }else {
            cachePendingImage( bitmap, path, docGroup );
        }
    }

    private synchronized void cachePendingImage( Bitmap bitmap, String path, ViewGroup docGroup) {
        bitmapCache.put( path, bitmap );
        groupCache.put( path, docGroup );
    }

    @Override
    public void onCheckClick( View v ) {
        CheckBox checkBox = (CheckBox) v;
        String absPath = null;
        int position = -1;
        // The check box tag must be a JSON object with absPath and position; if a key cannot be
        // read, the defaults null and -1 are what reach selectFile.
        JSONObject jsonData = (JSONObject) checkBox.getTag();
        try {
            absPath = jsonData.getString( "absPath" );
            position = jsonData.getInt( "position" );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        fileListView.selectFile( checkBox.isChecked(), position, absPath  );
    }

    /**
     * Sets the same scroll listener on the list view again; does nothing if fileListView is null.
     */
    public void attachScrollListener() {
        if( fileListView != null ) {
            fileListView.getListView().setOnScrollListener(scrollListener);
        }
    }
}
