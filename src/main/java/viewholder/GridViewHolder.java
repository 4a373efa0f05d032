/*
 * Hosts a nested four-column grid of function entries inside a main-page row. The grid adapter is
 * built only on the first bind. As a result, the function items and click listener come from that
 * first MainPageItem, and later binds change nothing.
 */
package viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FunctionItem;
import com.dorlara.filemanager.bean.MainPageItem;

import java.util.List;

import adapter.FunGridAdapter;

public class GridViewHolder extends BaseViewHolder {

    private Context context;
    private RecyclerView recyclerView;
    private FunGridAdapter adapter;

    public GridViewHolder(@NonNull View view ) {
        super(view);
        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.funRV);
    }

    public void bind(MainPageItem item) {
        if(adapter==null){
            List<FunctionItem> funList= item.getFunctionItems();
            adapter = new FunGridAdapter(context, funList);
            // Vertical scrolling is disabled so the grid does not scroll inside the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The listener is attached after setAdapter and is taken from the same first item.
            adapter.setListener(item.getItemClickListener());
        }
    }
}
