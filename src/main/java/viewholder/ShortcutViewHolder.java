/*
 * Hosts a horizontal row of file shortcuts, built lazily on the first bind from that item's file
 * list and long-click listener. addShortcut and removeShortcut pass changes to the same adapter.
 * They therefore need bind to have run first, because before it the adapter is null.
 */
package viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileItem;
import com.dorlara.filemanager.bean.MainPageItem;

import java.util.List;

import adapter.ShortcutAdapter;

public class ShortcutViewHolder extends BaseViewHolder {

    private Context context;
    private RecyclerView recyclerView;
    private ShortcutAdapter adapter;

    public ShortcutViewHolder(@NonNull View view) {
        super(view);
        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.shortcutRV);
    }

    public void addShortcut(FileItem item){
        adapter.addItem(item);
    }

    public void bind(MainPageItem item) {
        // Later binds skip this block, so the row keeps the first item's data.
        if(adapter==null){
            List<FileItem> fileItems= item.getFileItems();
            adapter = new ShortcutAdapter(context, fileItems);
            // Vertical scrolling is off; with horizontal orientation, the row scrolls only
            // sideways inside the outer list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.setListener(item.getItemLongClickListener());
        }
    }

    public void removeShortcut(FileItem fileItem) {
        adapter.removeItem(fileItem);
    }
}
