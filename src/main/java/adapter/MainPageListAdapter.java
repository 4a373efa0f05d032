/*
 * Drives the home page RecyclerView from one flat list of MainPageItem entries of several view
 * types. Disk items are inserted into a block at the front, every other type is appended, and
 * history entries are expected to form the tail. The summed sizes of the five maps other than
 * historyMap mark where the history block starts, which clearHistory, updateHistory,
 * refreshHistoryTitle and binding all rely on. The most recently created holder of each type is
 * kept so shortcut changes can be forwarded to the shortcut row, and removeItem takes absolute
 * indexes while updateHistory takes history-relative ones.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileItem;
import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.MainPageItemType;

import app.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "MainPageListAdapter2";
    protected LayoutInflater inflater = null;
    private List<MainPageItem> items = new ArrayList<>();
    private Context context;
    /**
     * Reused by cacheItem to build map keys without allocating a new builder for every item.
     */
    private StringBuilder keyBuilder;

    /**
     * Each holder field keeps the last holder of its type made by onCreateViewHolder; only
     * shortcutHolder is read elsewhere, by addItem and removeItem.
     */
    private viewholder.TitleViewHolder titleHolder;
    private viewholder.FileItemViewHolder diskHolder;
    private viewholder.ModelViewHolder recommendHolder;
    private viewholder.GridViewHolder funGridHolder;
    private viewholder.HistoryViewHolder historyHolder;
    private viewholder.ShortcutViewHolder shortcutHolder;

    /**
     * Keyed by title followed by item type; together the first five maps count the entries ahead
     * of the history block.
     */
    private Map<String, MainPageItem> titleMap = new HashMap<>();
    private Map<String, MainPageItem> shortcutMap = new HashMap<>();
    private Map<String, MainPageItem> diskMap = new HashMap<>();
    private Map<String, MainPageItem> recommendMap = new HashMap<>();
    private Map<String, MainPageItem> funGridMap = new HashMap<>();
    private Map<String, MainPageItem> historyMap = new HashMap<>();

    private MainPageCallback callback;
    /**
     * When true, onCreateViewHolder logs how many milliseconds each inflation took.
     */
    private boolean timingEnabled = false;

    public MainPageListAdapter(List<MainPageItem> items, Context context) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Stores the item only when no entry has that key yet, so the first item wins; the key is the
     * title followed by the type's string form, matching the keys built by concatenation in
     * removeItem and updateHistory.
     */
    private void cacheItem(MainPageItem item, Map<String, MainPageItem> map) {
        //确保不会重复添加
        if (keyBuilder == null) {
            keyBuilder = new StringBuilder();
        } else {
            keyBuilder.setLength(0);
        }

        keyBuilder.append(item.getTitle());
        keyBuilder.append(item.getItemType());
        if (map.get(keyBuilder.toString()) == null) {
            map.put(keyBuilder.toString(), item);
        }
    }

    //添加项目
    public void addItem(Object obj, MainPageItemType type) {
        switch (type) {
            case ITEM_DISK:
                MainPageItem diskItem = (MainPageItem) obj;
                // Disk items go in at index diskMap.size(), right after the earlier disks: with
                // two disks cached, a third lands at index 2, ahead of every other type.
                int diskIndex = diskMap.size();
                items.add(diskIndex, diskItem);
                cacheItem(diskItem, diskMap);
                notifyItemInserted(diskIndex);
                break;
            case ITEM_TITLE:
                MainPageItem titleItem = (MainPageItem) obj;
                // Title, recommendation and grid items are appended without any change
                // notification.
                items.add(titleItem);
                cacheItem(titleItem, titleMap);
                break;
            case ITEM_FUN_RECOMMEND:
                MainPageItem recommendItem = (MainPageItem) obj;
                items.add(recommendItem);
                cacheItem(recommendItem, recommendMap);
                break;
            case ITEM_FUN_GRID:
                MainPageItem funGridItem = (MainPageItem) obj;
                items.add(funGridItem);
                cacheItem(funGridItem, funGridMap);
                break;
            case ITEM_SHORT_CUT:
                // A FileItem goes to the existing shortcut holder instead of becoming a list row,
                // so the shortcut row must already have been created by onCreateViewHolder.
                if (obj instanceof FileItem) {
                    shortcutHolder.addShortcut((FileItem) obj);
                } else {
                    MainPageItem shortCutItem = (MainPageItem) obj;
                    items.add(shortCutItem);
                    cacheItem(shortCutItem, shortcutMap);
                }
                break;
            case ITEM_HIS:
                MainPageItem hisItem = (MainPageItem) obj;
                items.add(hisItem);
                cacheItem(hisItem, historyMap);
                notifyItemInserted(items.size() - 1);
                break;
        }
    }

    /**
     * Drops every entry past the non-history count: with 7 non-history items in a list of 12, the
     * last 5 go. Nothing is removed when that count is 0, and no change is notified.
     */
    public void clearHistory() {
        LogUtil.debug(TAG, "clearHisData() is called!");
        int count = diskMap.size() + titleMap.size() +
                recommendMap.size() + shortcutMap.size() + funGridMap.size();
        if (count > 0) {
            while (items.size() > count) {
                items.remove(items.size() - 1);
            }
        }
    }

    //删除项目
    public void removeItem(Object obj, MainPageItemType type) {
        switch (type) {
            case ITEM_DISK:
                // Here obj is the disk's title; appending the type rebuilds the key cacheItem
                // stored it under.
                String diskKey = (String) obj + type;
                MainPageItem diskItem = diskMap.get(diskKey);
                items.remove(diskItem);
                diskMap.remove(diskKey);
                notifyDataSetChanged();
                break;
            case ITEM_SHORT_CUT:
                shortcutHolder.removeShortcut((FileItem) obj);
                break;
            case ITEM_HIS:
                // Here obj is an absolute index into items, not an index relative to the history
                // block.
                MainPageItem currentItem = items.get((Integer) obj);
                String title = currentItem.getFileCell().getHint();
                // Hand the group title on to the following entry if it has none
                if (!TextUtils.isEmpty(title)) {
                    int position = (Integer) obj;
                    if (items.size() > position + 1) {
                        MainPageItem nextItem = items.get(position + 1);
                        if (TextUtils.isEmpty(nextItem.getFileCell().getHint())) {
                            nextItem.getFileCell().setHint(title);
                        }
                    }
                }
                // Casting to int selects List.remove(int index); passing the Integer itself would
                // call remove(Object) and search for an equal element.
                items.remove((int) obj);
                // The key is rebuilt from title and type so the entry also leaves historyMap.
                historyMap.remove(currentItem.getTitle() + currentItem.getItemType());
                notifyDataSetChanged();
                break;
        }
    }

    //设置回调
    public void setCallback(MainPageCallback callback) {
        this.callback = callback;
    }

    /**
     * position counts from the first history entry. With 6 non-history items and 10 in all,
     * listEnd is 3: position 4 is appended as a new entry, while position 2 replaces items[8] and
     * swaps its historyMap entry.
     */
    public void updateHistory(int position, MainPageItem item) {
        int currentIndex = diskMap.size() + titleMap.size() +
                recommendMap.size() + shortcutMap.size() + funGridMap.size() + position;
        int listEnd = items.size() - 1 - (diskMap.size() + titleMap.size() +
                recommendMap.size() + shortcutMap.size() + funGridMap.size());
        if (position > listEnd) {
            addItem(item, MainPageItemType.ITEM_HIS);
        } else {
            MainPageItem oldItem = items.set(currentIndex, item);
            historyMap.remove(oldItem.getTitle() + oldItem.getItemType());
            cacheItem(item, historyMap);
            notifyItemChanged(currentIndex);
        }
    }

    /**
     * Treats the item just before the history block as its heading and labels it with the
     * access-records string plus the number of history entries: with 6 non-history items out of
     * 10, hisIndex is 5 and the label ends in (4).
     */
    public void refreshHistoryTitle() {
        int hisIndex = diskMap.size() + titleMap.size() +
                recommendMap.size() + shortcutMap.size() + funGridMap.size() - 1;
        if (hisIndex >= 0) {
            MainPageItem titleItem = items.get(hisIndex);
            if (titleItem != null && titleItem.getMoreEntry() != null) {
                titleItem.getMoreEntry().setLabel(context.getString(R.string.accessRecords) +
                        "(" + (getItemCount() - (hisIndex + 1)) + ")");
            }
        }
        notifyItemChanged(hisIndex);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder compares view types against these ordinals, so both sides depend on
        // the enum's declaration order.
        return items.get(position).getItemType().ordinal();  // 这里是返回Item的项目类型
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);

            // Every position asks for 4 spans, so each item fills a whole row when the grid has 4
            // columns.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 4;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainPageItem item = items.get(position);
        // Holders are dispatched by class; history rows also receive their absolute position, the
        // index where the history block starts and their own item view as parent.
        if (holder instanceof viewholder.TitleViewHolder) {
            ((viewholder.TitleViewHolder) holder).bind(item);
        } else if (holder instanceof viewholder.FileItemViewHolder) {
            ((viewholder.FileItemViewHolder) holder).bind(item);
        } else if (holder instanceof viewholder.ModelViewHolder) {
            ((viewholder.ModelViewHolder) holder).bind(item);
        } else if (holder instanceof viewholder.GridViewHolder) {
            ((viewholder.GridViewHolder) holder).bind(item);
        } else if (holder instanceof viewholder.ShortcutViewHolder) {
            ((viewholder.ShortcutViewHolder) holder).bind(item);
        } else if (holder instanceof viewholder.HistoryViewHolder) {
            int index = diskMap.size() + titleMap.size() +
                    recommendMap.size() + shortcutMap.size() + funGridMap.size();
            ((viewholder.HistoryViewHolder) holder).bind(item, position, index, (ViewGroup) holder.itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each branch inflates the layout for its type, stores the holder in the matching field
        // and optionally logs the time taken; an unknown view type yields null.
        if (viewType == MainPageItemType.ITEM_TITLE.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View titleView = inflater.inflate(R.layout.title_view, viewGroup, false);
            titleHolder = new viewholder.TitleViewHolder(context, titleView);
            if (timingEnabled) {
                LogUtil.debug(TAG, "标题：" + (System.currentTimeMillis() - startTime));
            }
            return titleHolder;
        } else if (viewType == MainPageItemType.ITEM_DISK.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View diskView = inflater.inflate(R.layout.listview_sdcards_item, viewGroup, false);
            // Disk and history holders receive the callback held at creation time, so holders
            // created before setCallback keep the earlier value.
            diskHolder = new viewholder.FileItemViewHolder(diskView, callback);
            if (timingEnabled) {
                LogUtil.debug(TAG, "磁盘：" + (System.currentTimeMillis() - startTime));
            }
            return diskHolder;
        } else if (viewType == MainPageItemType.ITEM_FUN_RECOMMEND.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View recommendView = inflater.inflate(R.layout.recommend_fun, viewGroup, false);
            recommendHolder = new viewholder.ModelViewHolder(recommendView);
            if (timingEnabled) {
                LogUtil.debug(TAG, "推荐功能：" + (System.currentTimeMillis() - startTime));
            }
            return recommendHolder;
        } else if (viewType == MainPageItemType.ITEM_FUN_GRID.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View funGridView = inflater.inflate(R.layout.fun_list, viewGroup, false);
            funGridHolder = new viewholder.GridViewHolder(funGridView);
            if (timingEnabled) {
                LogUtil.debug(TAG, "功能网格：" + (System.currentTimeMillis() - startTime));
            }
            return funGridHolder;
        } else if (viewType == MainPageItemType.ITEM_SHORT_CUT.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View shortcutView = inflater.inflate(R.layout.shortcut_view, viewGroup, false);
            shortcutHolder = new viewholder.ShortcutViewHolder(shortcutView);
            if (timingEnabled) {
                LogUtil.debug(TAG, "快捷方式：" + (System.currentTimeMillis() - startTime));
            }
            return shortcutHolder;
        } else if (viewType == MainPageItemType.ITEM_HIS.ordinal()) {
            long startTime = 0;
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
            View hisView = inflater.inflate(R.layout.files_his_item, viewGroup, false);
            if (timingEnabled) {
                LogUtil.debug(TAG, "历史纪录：" + (System.currentTimeMillis() - startTime));
            }
            return historyHolder = new viewholder.HistoryViewHolder(hisView, callback);
        }
        return null;
    }

    /**
     * Passed to the disk and history holders; its methods report path selection, clicks, deletions
     * and loaded icons.
     */
    public interface MainPageCallback {
        void onPathSelected(String path);

        void onSourceClick(String path, String rootPath);

        void onItemClick(String path, String rootPath);

        void onItemDeleted(int position);

        void onIconLoaded(Bitmap bitmap, String path, ViewGroup parent);
    }
}
