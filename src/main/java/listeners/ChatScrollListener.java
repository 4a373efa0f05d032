/*
 * Scroll listener for the chat list that records whether the last item is visible, so callers can
 * read isScrollAtBottom.
 */
package listeners;

import android.widget.AbsListView;

/**
 * 聊天列表滚动监听：记录列表是否停在底部
 */
public class ChatScrollListener implements AbsListView.OnScrollListener {
    /**
     * Starts as true, so the list counts as at the bottom until the first onScroll call.
     */
    private boolean scrollAtBottom = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10 plus 5 visible against 15 items is at the bottom, while 10 plus 4
        // is not; an empty list counts as at the bottom.
        scrollAtBottom = totalItemCount == 0 || firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    public boolean isScrollAtBottom() {
        return scrollAtBottom;
    }
}
